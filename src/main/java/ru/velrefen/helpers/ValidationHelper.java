/*
 * Runs fluent form validation. field() registers a ValidationObject and makes it current, and each
 * validate rule that follows checks that object's value and appends error messages to it. A
 * validate call then collects every registered object that has errors and reports to the success
 * or error listener. field() must come before any rule, because rules read the current object.
 * Errors build up on the objects themselves, so one builder is meant to be used for a single pass.
 */
package ru.velrefen.helpers;

import android.content.Context;
import android.util.Log;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import ru.velrefen.R;

public class ValidationHelper {
    public static final int MIN_PHONE_LENGTH = 8;

    /**
     * The object most recently passed to field(); every rule method applies to it.
     */
    private ValidationObject object;
    /**
     * Every registered object in registration order; the same object added twice appears twice.
     */
    private ArrayList<ValidationObject> objects = new ArrayList<>();
    private ValidationSuccessListener validationSuccessListener;
    private ValidationErrorListener validationErrorListener;

    public static ValidationHelper init() {
        return new ValidationHelper();
    }

    public interface ValidationListener {
        void onSuccess();

        void onError(ValidationErrors errors);
    }

    public interface ValidationSuccessListener {
        void onSuccess();
    }

    public interface ValidationErrorListener {
        void onError(ValidationErrors errors);
    }

    private ValidationHelper() {
    }

    public ValidationHelper field(final ValidationObject object) {
        this.object = object;

        objects.add(object);

        return this;
    }

    /**
     * Strictly greater, so 8 gives false and 9 gives true; it does not touch any field.
     */
    public Boolean validateMinPhoneLength(int length) {
        return length > MIN_PHONE_LENGTH;
    }

    /**
     * Null, empty and non-String values skip the check, so pair it with validateNotNull to require
     * a value; with length 10, "12345" adds the error.
     */
    public ValidationHelper validateLength(int length, String error) {
        Object value = object.getField();
        if (value == null) {
            return this;
        }
        if (value instanceof String && ((String) value).length() > 0) {
            if (((String) value).length() != length) {
                object.addError(error);
            }
        }

        return this;
    }

    /**
     * Only String fields are compared, through String.equals; a null value counts as unequal and
     * adds the error.
     */
    public ValidationHelper validateEquals(Object value, String error) {
        Object field = object.getField();
        if (field == null) {
            return this;
        }
        if (field instanceof String) {
            if (!((String) field).equals(value)) {
                object.addError(error);
            }
        }

        return this;
    }

    public ValidationHelper validateNotEquals(Object value, String error) {
        Object field = object.getField();
        if (field == null) {
            return this;
        }
        if (field instanceof String) {
            if (((String) field).equals(value)) {
                object.addError(error);
            }
        }

        return this;
    }

    /**
     * With num 5, "abcdef" (6 characters) adds the error and "abc" passes.
     */
    public ValidationHelper validateMax(int num, String error) {
        Object value = object.getField();
        if (value == null) {
            return this;
        }
        if (value instanceof String && ((String) value).length() > 0) {
            if (((String) value).length() > num) {
                object.addError(error);
            }
        }

        return this;
    }

    /**
     * String.matches must match the whole string, not just part of it.
     */
    public ValidationHelper validateFormat(String format1, String error) {
        Object value = object.getField();
        if (value == null) {
            return this;
        }
        if (value instanceof String && ((String) value).length() > 0) {
            if (!((String) value).matches(format1)) {
                object.addError(error);
            }
        }

        return this;
    }

    public ValidationHelper validateNumbers(String error) {
        Object value = object.getField();
        if (value == null) {
            return this;
        }
        if (value instanceof String && ((String) value).length() > 0) {
            // Allows only digits, commas and plus signs, so "+7999" passes and "+7 999" fails on
            // the space.
            if (!((String) value).matches("[0-9,+]+")) {
                object.addError(error);
            }
        }

        return this;
    }

    /**
     * The only rule that flags a null or empty value; the other length and format rules skip
     * those.
     */
    public ValidationHelper validateNotNull(String error) {
        Object value = object.getField();
        if (value == null) {
            object.addError(error);
        } else if (value instanceof String && ((String) value).length() == 0) {
            object.addError(error);
        }

        return this;
    }

    /**
     * For a null or empty field only the no-phone message is added, because validateNumbers skips
     * those values.
     */
    public ValidationHelper validatePhone(Context context) {
        return validateNumbers(context.getResources().getString(R.string.phone_format_error))
                .validateNotNull(context.getResources().getString(R.string.no_phone_error));
    }

    /**
     * The validator gets the raw field value, which may be null or not a String.
     */
    public ValidationHelper customValidation(Validator validator, String message) {
        if (validator == null) {
            return this;
        }

        if (!validator.validate(object.getField())) {
            object.addError(message);
        }

        return this;
    }

    /**
     * A null listener returns at once, and nothing is reported.
     */
    public void validate(ValidationListener listener) {
        if (listener == null) {
            return;
        }

        ValidationErrors validationErrors = getValidationErrors();

        if (validationErrors.hasErrors()) {
            listener.onError(validationErrors);
        } else {
            listener.onSuccess();
        }
    }

    /**
     * Errors are not reported here; only a clean result calls the listener.
     */
    public void validate(ValidationSuccessListener successListener) {
        if (successListener == null) {
            return;
        }
        ValidationErrors validationErrors = getValidationErrors();

        if (!validationErrors.hasErrors()) {
            successListener.onSuccess();
        }
    }

    public ValidationHelper onSuccess(ValidationSuccessListener successListener) {
        this.validationSuccessListener = successListener;

        return this;
    }

    public ValidationHelper onError(ValidationErrorListener errorListener) {
        this.validationErrorListener = errorListener;

        return this;
    }

    /**
     * Uses the listeners stored by onSuccess and onError, and either one may be unset.
     */
    public void validate() {
        ValidationErrors validationErrors = getValidationErrors();

        if (validationErrors.hasErrors()) {
            if (validationErrorListener != null) {
                validationErrorListener.onError(validationErrors);
            }
        } else {
            if (validationSuccessListener != null) {
                validationSuccessListener.onSuccess();
            }
        }
    }

    /**
     * A null success listener returns without checking anything; the error listener must be
     * non-null whenever errors exist.
     */
    public void validate(ValidationSuccessListener successListener, ValidationErrorListener errorListener) {
        if (successListener == null) {
            return;
        }

        ValidationErrors validationErrors = getValidationErrors();

        if (validationErrors.hasErrors()) {
            errorListener.onError(validationErrors);
        } else {
            successListener.onSuccess();
        }
    }

    /**
     * Builds a fresh result on each call from errors already stored on the objects, so calling
     * validate again gives the same outcome, while running rules again would add duplicate
     * messages.
     */
    private ValidationErrors getValidationErrors() {
        ValidationErrors errors = new ValidationErrors(objects);
        for (ValidationObject object : objects) {
            if (object.hasErrors()) {
                errors.addInvalidObject(object);
            }
        }

        return errors;
    }

    public interface Validator {
        boolean validate(Object object);
    }

    /**
     * Keeps both the full object list, for showErrors, and the subset that failed.
     */
    public static class ValidationErrors {

        private ArrayList<ValidationObject> invalidObjects = new ArrayList<>();
        private ArrayList<ValidationObject> objects;

        public ValidationErrors(ArrayList<ValidationObject> objects) {
            this.objects = objects;
        }


        public void addInvalidObject(ValidationObject object) {
            invalidObjects.add(object);
        }

        public boolean hasErrors() {
            return invalidObjects.size() > 0;
        }

        /**
         * Joins each failing object's messages with newlines between objects and logs the text
         * before returning it.
         */
        public String getFullError() {

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < invalidObjects.size(); i++) {
                builder.append(invalidObjects.get(i).getFullError());
                if (i < invalidObjects.size() - 1) {
                    builder.append("\n");
                }
            }
            Log.d("TAG", "From ValidationHelper" + builder);
            return builder.toString();
        }

        /**
         * Goes over all objects, not just the failing ones, so fields that now pass get their old
         * error cleared.
         */
        public void showErrors() {
            for (ValidationObject object : objects) {
                object.showError();
            }
        }

        public ArrayList<ValidationObject> getInvalidObjects() {
            return invalidObjects;
        }
    }

    public static class ValidationObject {

        private Object field;
        private String key;
        private ArrayList<String> errors;
        private TextInputLayout textInputLayout;

        public ValidationObject(Object field, String key) {
            this(field, key, null);
        }

        public ValidationObject(Object field, String key, TextInputLayout textInputLayout) {
            this.field = field;
            this.key = key;
            errors = new ArrayList<>();
            this.textInputLayout = textInputLayout;
        }

        public Object getField() {
            return field;
        }

        public String getKey() {
            return key;
        }

        public ArrayList<String> getErrors() {
            return errors;
        }

        public void addError(String error) {
            errors.add(error);
        }

        public boolean hasErrors() {
            return errors.size() > 0;
        }

        public String getFullError() {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < errors.size(); i++) {
                builder.append(errors.get(i));
                if (i < errors.size() - 1) {
                    builder.append("\n");
                }
            }

            return builder.toString();
        }

        /**
         * With no errors the layout gets an empty message and has its error display disabled;
         * objects without a layout are skipped.
         */
        public void showError() {
            if (textInputLayout != null) {
                textInputLayout.setError(getFullError());
                textInputLayout.setErrorEnabled(errors.size() > 0);
            }
        }
    }
}
