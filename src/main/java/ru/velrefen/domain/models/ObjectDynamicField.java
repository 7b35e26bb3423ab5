/*
 * Pairs one dynamic form field definition with the value the user entered, as a Parcelable that
 * can be passed between screens. The value is always a string: dates and times use the server's
 * local millisecond format, checkboxes use "true" or "false", and numbers use a dot as the decimal
 * separator. File fields hold either an attached photo or a HashAttachment. getValue,
 * getFormattedValue and getIconRes read the type from the wrapped DynamicField. validate must run
 * before isFieldValid reports anything but false. processDynamicField prepares the field's values
 * and turns a server file into an attached photo or a named attachment.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;

public class ObjectDynamicField implements Parcelable {

    private Long id;
    private Integer fieldOrder;
    private boolean required;
    private DynamicField dynamicField;
    private String value;
    /**
     * Stays false until validate runs.
     */
    private boolean valid;

    private AttachedFile attachedPhotoFile;

    public ObjectDynamicField() {
    }

    protected ObjectDynamicField(Parcel in) {
        // A leading byte of 0 or 1 marks whether the nullable id follows, and fieldOrder uses the
        // same scheme. These reads mirror writeToParcel step for step.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            fieldOrder = null;
        } else {
            fieldOrder = in.readInt();
        }
        required = in.readByte() != 0;
        dynamicField = in.readParcelable(DynamicField.class.getClassLoader());
        this.value = in.readString();
        valid = in.readByte() != 0;
        this.attachedPhotoFile = in.readParcelable(AttachedFile.class.getClassLoader());
        // file is read last because writeToParcel writes it last. Any new field must keep both
        // sides in the same order.
        this.file = in.readParcelable(HashAttachment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (fieldOrder == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(fieldOrder);
        }
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeParcelable(dynamicField, flags);
        dest.writeString(this.value);
        dest.writeByte((byte) (this.valid ? 1 : 0));
        dest.writeParcelable(this.attachedPhotoFile, flags);
        dest.writeParcelable(this.file, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ObjectDynamicField> CREATOR = new Creator<ObjectDynamicField>() {
        @Override
        public ObjectDynamicField createFromParcel(Parcel in) {
            return new ObjectDynamicField(in);
        }

        @Override
        public ObjectDynamicField[] newArray(int size) {
            return new ObjectDynamicField[size];
        }
    };


    /**
     * Copies the order, the required flag and the value, shares the same AttachedFile instance,
     * and deep-copies the DynamicField; id and file are left unset. The photo is set before the
     * dynamic field, so the setter's updatePhotoValue sees no FILE type on the copy and leaves the
     * copied value alone.
     */
    public ObjectDynamicField copy() {
        ObjectDynamicField myCopy = new ObjectDynamicField();

        myCopy.setFieldOrder(getFieldOrder());
        myCopy.setRequired(isRequired());
        myCopy.setValue(getValue());

        AttachedFile attachedPhotoFile = getAttachedPhotoFile();
        if (attachedPhotoFile != null) {
            myCopy.setAttachedPhotoFile(attachedPhotoFile);
        } else {
            myCopy.setAttachedPhotoFile(null);
        }

        DynamicField field = getDynamicField();
        if (field == null) {
            myCopy.setDynamicField(null);
        } else {
            myCopy.setDynamicField(field.copy());
        }

        return myCopy;
    }

    /**
     * Works like copy, but without the attached photo, and it copies the DynamicField with that
     * field's own copyForCreation.
     */
    public ObjectDynamicField copyForCreation() {
        ObjectDynamicField myCopy = new ObjectDynamicField();

        myCopy.setFieldOrder(fieldOrder);
        myCopy.setRequired(required);
        myCopy.setValue(value);

        DynamicField field = getDynamicField();
        if (field == null) {
            myCopy.setDynamicField(null);
        } else {
            myCopy.setDynamicField(field.copyForCreation());
        }

        return myCopy;
    }

    /**
     * Never returns null. Date-like types parse the stored value and reformat it for display,
     * giving "" if parsing fails. CHECKBOX shows a localized yes or no, and any other type returns
     * the raw value.
     */
    public String getFormattedValue() {
        DynamicField dField = getDynamicField();
        if (dField == null) {
            String plainValue = getValue();
            return plainValue != null ? plainValue : "";
        } else {
            String type = dField.getType();
            if (type == null) {
                String plainValue = getValue();
                return plainValue != null ? plainValue : "";
            }

            String formattedValue = "";
            if (type.equals("DATE")) {
                Date date = parseDate(getValue());
                if (date != null)
                    formattedValue = DatesHelper.getFormattedDate(date);
            } else if (type.equals("TIME")) {
                Date date = parseDate(getValue());
                if (date != null)
                    formattedValue = DatesHelper.getFormattedTime(date);
            } else if (type.equals("DATETIME")) {
                Date date = parseDate(getValue());
                if (date != null)
                    formattedValue = DatesHelper.getFormattedDateTime(date);
            } else if (type.equals("CHECKBOX")) {
                boolean checkedResult = getBooleanValue();
                formattedValue = App.getContext().getString(
                        checkedResult ? R.string.yes_small : R.string.no_small
                );
            } else {
                formattedValue = getValue();
            }
            if (formattedValue == null) formattedValue = "";
            return formattedValue;
        }
    }

    public int getIconRes() {
        // A field without a valid type falls back to the text icon, and so does any type that has
        // no icon of its own.
        if (dynamicField == null || !dynamicField.isTypeValid()) {
            return R.drawable.ic_dynamic_text;
        }
        switch (dynamicField.getType()) {
            case "DATE":
            case "DATETIME":
                return R.drawable.ic_calendar;
            case "TIME":
                return R.drawable.ic_time;
            case "FILE":
                return R.drawable.ic_photo;
            default:
                return R.drawable.ic_dynamic_text;
        }
    }

    /**
     * Returns null for null input or for an unparseable string. The ParseException is printed and
     * not rethrown.
     */
    private Date parseDate(String source) {
        Date date = null;
        try {
            if (source != null) {
                date = DatesHelper.serverDateTimeSSSLocalFormat.parse(source);
            }
        } catch (ParseException p) {
            p.printStackTrace();
        }
        return date;
    }

    public boolean getBooleanValue() {
        DynamicField dField = getDynamicField();
        if (dField == null) return false;
        String type = dField.getType();
        if (type == null) return false;

        if (type.equals("CHECKBOX")) {
            String value = getValue();
            // Only the exact lowercase "true" counts as checked. Types other than CHECKBOX always
            // give false.
            return value != null && value.equals("true");
        }
        return false;
    }

    public AttachedFile getAttachedPhotoFile() {
        return attachedPhotoFile;
    }

    public void setAttachedPhotoFile(AttachedFile attachedPhotoFile) {
        // setDynamicImage(true) flags the file first. updatePhotoValue then recomputes the value
        // for FILE fields that have no HashAttachment.
        this.attachedPhotoFile = attachedPhotoFile;
        if (this.attachedPhotoFile != null) {
            this.attachedPhotoFile.setDynamicImage(true);
        }
        updatePhotoValue();
    }

    public void setBooleanValue(boolean value) {
        setValue(value ? "true" : "false");
    }

    public void validate() {
        // A required field holding "false" in any letter case, such as an unticked required
        // checkbox, is invalid. Otherwise a required field needs a non-null, non-empty value, and
        // an optional field is always valid. For example, required with "" gives false, and
        // optional with null gives true.
        if (required && "false".equalsIgnoreCase(value)) {
            valid = false;
        } else {
            boolean nonEmptyCondition;
            if (required) {
                nonEmptyCondition = value != null && !value.isEmpty();
            } else {
                nonEmptyCondition = true;
            }
            valid = nonEmptyCondition;
        }
    }

    public boolean isFieldValid() {
        return valid;
    }

    public boolean needsShowOnTenantForm() {
        return dynamicField != null && dynamicField.isTypeValid();
    }

    public boolean isEmpty() {
        String value = getValue();
        return value == null || value.isEmpty();
    }

    public void setTimeValue(int hour, int minute) {
        // The date part is fixed at 2000-01-01, so only the hour and minute carry meaning.
        Date date = DatesHelper.getDateTime(2000, 1, 1, hour, minute);
        String formattedDate = DatesHelper.getFormattedServerDateTimeSSSLocal(date);
        setValue(formattedDate);
    }

    public void setDateValue(int year, int month, int day) {
        Date date = DatesHelper.getDay(year, month, day);
        String formattedDate = DatesHelper.getFormattedServerDateTimeSSSLocal(date);
        setValue(formattedDate);
    }

    public void setDateTimeValue(int year, int month, int day, int hour, int minute) {
        Date date = DatesHelper.getDateTime(year, month, day, hour, minute);
        String formattedDate = DatesHelper.getFormattedServerDateTimeSSSLocal(date);
        setValue(formattedDate);
    }

    public void setNumberValue(CharSequence value) {
        // Throws NullPointerException on null input. A comma becomes a dot, so "12,5" is stored as
        // "12.5".
        String stringValue = value.toString();
        stringValue = stringValue.replace(",", ".");
        setValue(stringValue);
    }

    public ArrayList<CharSequence> getValuesForSelect() {
        if (dynamicField == null) return new ArrayList<>();
        return dynamicField.getValuesForSelect();
    }

    public void processDynamicField() {
        if (dynamicField != null) dynamicField.processValues();
        // A server file that is an image becomes the attached photo. Any other file is set up as
        // an attachment named after the field.
        if (hasType("FILE")) {
            if (file != null) {
                file.initDynamicFieldOriginUrl();
                if (file.isImage()) {
                    setAttachedPhotoFile(new AttachedFile(file));
                } else {
                    file.initAttachment(dynamicField == null ? null : dynamicField.getName());
                }
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        String value = this.value;
        DynamicField field = getDynamicField();
        String dFieldType = field != null ? field.getType() : null;
        // Reading a CHECKBOX that has no value writes "false" into the field, so this getter can
        // change state. For FILE fields the value is recomputed before it is returned.
        if (dFieldType != null && dFieldType.equals("CHECKBOX")) {
            if (value == null) {
                setBooleanValue(false);
                value = this.value;
            }
        } else if (dFieldType != null && dFieldType.equals("FILE")) {
            value = updatePhotoValue();
        }
        return value;
    }

    private String updatePhotoValue() {
        if (hasType("FILE")) {
            // Runs only when there is no HashAttachment. The value becomes the attached file's
            // name when that file is not an image, and null when there is no file or the file is
            // an image. When a HashAttachment is present, the stored value is left as it is.
            if (file == null) {
                AttachedFile attachedPhotoFile = getAttachedPhotoFile();
                setValue(attachedPhotoFile != null && !attachedPhotoFile.isImage() ? attachedPhotoFile.getFileName() : null);
            }
        }
        return value;
    }

    public String getLabel() {
        DynamicField field = getDynamicField();
        String name = "";
        if (field != null) {
            name = field.getName();
            // A required field gets " *" appended, so "Car" becomes "Car *". An empty or null name
            // stays unmarked.
            if (name != null && !name.isEmpty()) {
                if (isRequired()) {
                    name += " *";
                }
            }
        }
        return name;
    }

    public String getName() {
        DynamicField field = getDynamicField();
        // Can still return null when the definition has no name.
        return field == null ? "" : field.getName();
    }

    public boolean hasType(String type) {
        // Null-safe at every step: a missing field, a null requested type or a null field type all
        // give false.
        if (dynamicField == null || type == null) {
            return false;
        }
        String fieldType = dynamicField.getType();
        if (fieldType == null) {
            return false;
        }
        return fieldType.equals(type);
    }

    public HashAttachment getFile() {
        return file;
    }

    public void setFile(HashAttachment file) {
        this.file = file;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public DynamicField getDynamicField() {
        return dynamicField;
    }

    public void setDynamicField(DynamicField dynamicField) {
        this.dynamicField = dynamicField;
    }

    /**
     * Declared here, but it is parcelled last, after attachedPhotoFile.
     */
    private HashAttachment file;
}
