/*
 * Collects a tenant's names and contacts, prefilled from the RegistrationData passed to open.
 * sendRequest checks the fields and sends a RequestRegistrationData through LoginModel. A loading
 * dialog covers the call. On success a message dialog opens under REQUEST_SENT_MESSAGE, and
 * tapping its button comes back through onButtonClicked and closes the screen. On error the
 * message is shown and the form stays filled in for another try.
 */
package ru.velrefen.app.screens.login.add_address_request_form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.data.models.LoginModel;
import ru.velrefen.databinding.ActivityAddAddressRequestFormBinding;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.RequestRegistrationData;
import ru.velrefen.utils.UIKt;

/**
 * Request to add an address the company does not serve yet (older registration): the tenant's name
 * and contacts go to the company, which calls back.
 */
public class AddAddressRequestFormActivity extends AppActivity implements MessageIconDialog.DialogButtonClickListener {

    /**
     * Key of the prefill data. open puts it, and both onCreate and sendRequest read it from the
     * intent.
     */
    public static final String EXTRA_REGISTRATION_DATA = "AddAddressRequestFormActivity.EXTRA_REGISTRATION_DATA";

    /**
     * Identifies the success dialog when its button is reported back through onButtonClicked.
     */
    private static final int REQUEST_SENT_MESSAGE = 1232;
    /**
     * A phone counts as given only when the string from correctPhoneWithoutPlus has exactly this
     * length.
     */
    private static final int PHONE_DIGITS = 11;

    /**
     * Assigned in getLayoutView, which super.onCreate must already have called before onCreate
     * touches the views.
     */
    private ActivityAddAddressRequestFormBinding binding;

    public static void open(Context context, RegistrationData registrationData) {
        Intent intent = new Intent(context, AddAddressRequestFormActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        context.startActivity(intent);
    }

    @Override
    public View getLayoutView() {
        binding = ActivityAddAddressRequestFormBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.add_address_request_title));
        RegistrationData registrationData = getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA);
        // Without the extra, the fields start empty and the address view keeps its layout text.
        if (registrationData != null) {
            String address = registrationData.getFullAddress();
            // A null or empty address shows a placeholder string instead of a blank line.
            binding.address.setText(TextUtils.isEmpty(address) ? getString(R.string.add_address_request_no_address) : address);
            setIfNotEmpty(binding.firstName, registrationData.getFirstName());
            setIfNotEmpty(binding.lastName, registrationData.getLastName());
            setIfNotEmpty(binding.phone, registrationData.getPhone());
            setIfNotEmpty(binding.email, registrationData.getEmail());
        }
        // One watcher is shared by all four fields, so any edit clears every field's error, not
        // just the error of the field being edited.
        SimpleTextWatcher clearErrors = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.firstNameLayout.setError(null);
                binding.lastNameLayout.setError(null);
                binding.phoneLayout.setError(null);
                binding.emailLayout.setError(null);
            }
        };
        // The watcher is added only after prefilling, so the setText calls above do not fire it.
        binding.firstName.addTextChangedListener(clearErrors);
        binding.lastName.addTextChangedListener(clearErrors);
        binding.phone.addTextChangedListener(clearErrors);
        binding.email.addTextChangedListener(clearErrors);
        binding.sendButton.setOnClickListener(v -> sendRequest());
    }

    private static void setIfNotEmpty(android.widget.TextView view, String value) {
        if (!TextUtils.isEmpty(value)) view.setText(value);
    }

    /**
     * Names are required, and at least one contact: a full phone or a well-formed e-mail.
     */
    private void sendRequest() {
        // Trimming makes input of spaces alone count as empty, so the required checks below reject
        // it.
        String firstName = binding.firstName.getText().toString().trim();
        String lastName = binding.lastName.getText().toString().trim();
        String phone = binding.phone.getText().toString().trim();
        String email = binding.email.getText().toString().trim();
        // Every check runs even after one fails, so all wrong fields get their error messages at
        // once.
        boolean valid = true;
        if (firstName.isEmpty()) {
            binding.firstNameLayout.setError(getString(R.string.required_field));
            valid = false;
        }
        if (lastName.isEmpty()) {
            binding.lastNameLayout.setError(getString(R.string.required_field));
            valid = false;
        }
        String phoneDigits = UIKt.correctPhoneWithoutPlus(phone);
        boolean phoneGiven = phoneDigits.length() == PHONE_DIGITS;
        // An empty phone is allowed. A non-empty one is an error unless its corrected form has
        // exactly 11 characters; for example, 10 characters mark the field, while 11 make
        // phoneGiven true.
        if (!phone.isEmpty() && !phoneGiven) {
            binding.phoneLayout.setError(getString(R.string.text_error_entered_phone));
            valid = false;
        }
        // The e-mail is accepted only when it matches Patterns.EMAIL_ADDRESS. An empty field is
        // not an error here.
        boolean emailGiven = !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!email.isEmpty() && !emailGiven) {
            binding.emailLayout.setError(getString(R.string.text_email_not_contains_symbol));
            valid = false;
        }
        // This check runs only when every field so far is valid, so the missing-contact error
        // never piles onto others. It is placed on the phone field even though a valid e-mail
        // would also satisfy it.
        if (valid && !phoneGiven && !emailGiven) {
            binding.phoneLayout.setError(getString(R.string.add_address_request_contact_required));
            valid = false;
        }
        if (!valid) return;

        // Read again from the intent rather than kept from onCreate. A missing extra sends a null
        // address.
        RegistrationData registrationData = getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA);
        showLoadingDialog();
        // A given phone is sent as "+" followed by the corrected digits. A contact that was not
        // given goes as null rather than as an empty string.
        LoginModel.INSTANCE.sendRequestConnection(
                new RequestRegistrationData(firstName, lastName, phoneGiven ? "+" + phoneDigits : null, emailGiven ? email : null,
                        registrationData == null ? null : registrationData.getFullAddress()),
                () -> {
                    // Both callbacks hide the loading dialog before showing their result, so it
                    // never stays over the message.
                    hideLoadingDialog();
                    MessageIconDialog.open(this, R.drawable.ic_application_accept, getString(R.string.text_application_accepted),
                            getString(R.string.text_we_review_your_application_and_call), getString(R.string.text_ok_wait_answer),
                            REQUEST_SENT_MESSAGE);
                },
                error -> {
                    hideLoadingDialog();
                    // On error the screen and its fields stay as entered, so sending can simply be
                    // tried again.
                    showIconMessage(error.getErrorMessage());
                });
    }

    @Override
    public void onButtonClicked(int requestCode) {
        // Only the success dialog's button closes the screen. Other request codes are ignored.
        if (requestCode == REQUEST_SENT_MESSAGE) {
            finish();
        }
    }
}
