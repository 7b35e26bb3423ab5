/*
 * Shows the tenant registration form (first, last and middle name, email, birth date), checks the
 * fields as they are typed, and passes the values to a controller that holds the RegistrationData.
 * On creation the controller is looked up by TAG in a StateSaver. On destroy it is put back, so
 * the same instance and its data survive when the activity is recreated. The controller drives the
 * view through the TenantInfoViewOperations methods here: it fills the fields, toggles the
 * agreement link and opens the agreement or confirmation screen. Every text change re-runs
 * validation, and only validation decides whether the next button is enabled.
 */
package ru.velrefen.app.screens.autoverification.tenant_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens.login.agreement.AgreementActivity;
import ru.velrefen.app.screens.login.confirm_code.ConfirmCodeRegistrationActivity;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.ActivityTenantInfoBinding;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.modern.helpers.DatesHelper;

public class TenantInfoActivity extends AppActivity implements TenantInfoViewOperations {

    public static final String TAG = TenantInfoActivity.class.getName();

    /**
     * open and onCreate both use this constant, so the key's text does not matter to either of
     * them.
     */
    public static final String EXTRA_REGISTRATION_DATA = "AuthUserVerificationActivity.EXTRA_REGISTRATION_DATA";

    /**
     * Starts the screen with the data as a parcelable extra; onCreate reads it back only when no
     * saved controller is found.
     */
    public static void open(Context context, RegistrationData registrationData) {
        Intent intent = new Intent(context, TenantInfoActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        context.startActivity(intent);
    }

    private ActivityTenantInfoBinding binding;
    private TenantInfoControllerOperations<TenantInfoViewOperations> controller;
    private StateSaver<TenantInfoControllerOperations<TenantInfoViewOperations>> stateSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getToolbarTitle());
        stateSaver = new StateSaver<>(getSupportFragmentManager());

        // A controller saved by an earlier instance wins over the intent extra, so edits made
        // before recreation are kept.
        if (controller == null) {
            controller = stateSaver.get(TAG);
            if (controller == null) {
                RegistrationData registrationData = getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA);
                controller = new TenantInfoController<>(registrationData);
            }
        }
        // The flag tells the controller whether this is a restore. This runs before bindViews, so
        // any text the controller fills in through showRegistrationData is set before the watchers
        // exist and is not echoed back to the controller.
        controller.onTakeView(this, savedInstanceState != null);
        if (controller.isMoe()) {
            // binding is assigned only in getLayoutView, which must already have run for this line
            // not to fail.
            binding.emailHint.setVisibility(View.VISIBLE);
        }
        bindViews();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public View getLayoutView() {
        binding = ActivityTenantInfoBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the controller so the next instance finds it at the stateSaver lookup; nulling
        // the field makes the watchers' null checks skip any late text callbacks.
        stateSaver.put(TAG, controller);
        controller = null;
    }

    @Override
    public void showAgreementActivity(RegistrationData registrationData) {
        AgreementActivity.open(this, registrationData);
    }

    @Override
    public void showRegistrationData(RegistrationData registrationData) {
        if (!TextUtils.isEmpty(registrationData.getFirstName())) {
            binding.firstName.setText(registrationData.getFirstName());
        }
        if (!TextUtils.isEmpty(registrationData.getLastName())) {
            binding.lastName.setText(registrationData.getLastName());
        }
        if (!TextUtils.isEmpty(registrationData.getMiddleName())) {
            binding.patronymicName.setText(registrationData.getMiddleName());
        }
        if (!TextUtils.isEmpty(registrationData.getEmail())) {
            binding.email.setText(registrationData.getEmail());
        }
        // No watcher is attached when the controller first calls this, so the button state is
        // computed here directly.
        setNextButtonEnabled(!updateErrorFields());
    }

    protected String getToolbarTitle() {
        return getString(R.string.registration);
    }

    private void bindViews() {
        // Shared by all four fields, so any edit re-validates the whole form, because the button
        // depends on every field.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean hasErrors = updateErrorFields();
                setNextButtonEnabled(!hasErrors);
            }
        };
        binding.firstName.addTextChangedListener(textWatcher);
        binding.lastName.addTextChangedListener(textWatcher);
        binding.patronymicName.addTextChangedListener(textWatcher);
        binding.email.addTextChangedListener(textWatcher);

        // These watchers push each raw value to the controller on every change, even invalid ones;
        // validation only sets the error text and the button state.
        binding.firstName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setFirstName(s.toString());
                }
            }
        });

        binding.lastName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setLastName(s.toString());
                }
            }
        });

        binding.patronymicName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setMiddleName(s.toString());
                }
            }
        });

        binding.email.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setEmail(s.toString());
                }
            }
        });

        // One Calendar is reused for every pick, and set changes only year, month and day, keeping
        // the time of day from when the views were bound. monthOfYear is zero-based as in
        // Android's DatePicker, so picking 5 March gives 2.
        final Calendar selectedDate = Calendar.getInstance();
        binding.birthdate.setOnClickListener(v -> DatesHelper.showDatePicker(this, (view, year, monthOfYear, dayOfMonth) -> {
            selectedDate.set(year, monthOfYear, dayOfMonth);
            Date date = selectedDate.getTime();
            binding.birthdate.setText(DatesHelper.getFormattedDate(date));
            // The birth date is not validated and does not affect the next button.
            controller.setBirthDate(date);
        }));
        // The button is enabled only while updateErrorFields finds no errors, so the controller is
        // reached only with a form that passed those checks.
        binding.nextButton.setOnClickListener(v -> controller.nextClicked());

        // The resolved ARGB color int is passed to the string resource as its decimal text, and
        // the formatted result is rendered as HTML.
        int linkColor = ContextCompat.getColor(this, R.color.on_bkg_link);
        binding.license.setText(Html.fromHtml(getString(R.string.personal_data_agreement, String.valueOf(linkColor))));
        binding.license.setOnClickListener(v -> controller.licenseClicked());
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        binding.nextButton.setEnabled(enabled);
    }

    @Override
    public void setLicenseVisible(boolean visible) {
        binding.license.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showConfirmationScreen(RegistrationData registrationData) {
        ConfirmCodeRegistrationActivity.openScreen(this, registrationData);
    }

    /**
     * Validates the input fields and shows their errors.
     *
     * @return true if any field is invalid
     */
    private boolean updateErrorFields() {
        // Every field is checked even after an error, so each one shows its own message; hasErrors
        // only accumulates.
        boolean hasErrors = false;

        final Editable firstName = binding.firstName.getText();
        // Names need at least two characters: empty shows the required message, "A" shows the
        // too-short message, and "Al" clears the error.
        if (TextUtils.isEmpty(firstName)) {
            binding.firstNameLayout.setError(getString(R.string.required_field_error));
            hasErrors = true;
        } else if (firstName.length() < 2) {
            binding.firstNameLayout.setError(getString(R.string.field_too_short_error));
            hasErrors = true;
        } else {
            binding.firstNameLayout.setErrorEnabled(false);
        }

        final Editable lastName = binding.lastName.getText();
        if (TextUtils.isEmpty(lastName)) {
            binding.lastNameLayout.setError(getString(R.string.required_field_error));
            hasErrors = true;
        } else if (lastName.length() < 2) {
            binding.lastNameLayout.setError(getString(R.string.field_too_short_error));
            hasErrors = true;
        } else {
            binding.lastNameLayout.setErrorEnabled(false);
        }

        final Editable email = binding.email.getText();
        // Empty and malformed email get different messages; for example "abc" fails the pattern
        // and shows the format error.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            final String errorMessage = TextUtils.isEmpty(email)
                    ? getString(R.string.required_field_error)
                    : getString(R.string.email_format_error);
            binding.emailLayout.setError(errorMessage);
            hasErrors = true;
        } else {
            binding.emailLayout.setErrorEnabled(false);
        }

        final Editable patronymicName = binding.patronymicName.getText();
        // The middle name is optional, so empty passes but a single character fails; the warning
        // view is hidden while that error is shown.
        if (!TextUtils.isEmpty(patronymicName) && patronymicName.length() < 2) {
            binding.patronymicNameLayout.setError(getString(R.string.field_too_short_error));
            binding.patronymicWarning.setVisibility(View.GONE);
            hasErrors = true;
        } else {
            binding.patronymicNameLayout.setErrorEnabled(false);
            binding.patronymicWarning.setVisibility(View.VISIBLE);
        }

        return hasErrors;
    }

}
