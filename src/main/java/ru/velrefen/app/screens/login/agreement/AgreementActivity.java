/*
 * Shows the consent text that the controller supplies through setContent, with a close button that
 * finishes the screen. The controller is built from the intent's RegistrationData. onDestroy keeps
 * it in StateSaver, and the next onCreate takes it back under TAG, so a recreated screen
 * reattaches the same controller instead of building a new one.
 */
package ru.velrefen.app.screens.login.agreement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.databinding.ActivityAgreementBinding;
import ru.velrefen.domain.models.RegistrationData;

/**
 * Text of the consent to the processing of personal data, made out to the registering tenant.
 */
public class AgreementActivity extends AppActivity implements AgreementViewOperations {

    /**
     * Key of the registration data; without it the controller starts from an empty
     * RegistrationData.
     */
    public static final String EXTRA_REGISTRATION_DATA = "AgreementActivity.EXTRA_REGISTRATION_DATA";
    /**
     * Key of the kept controller in StateSaver; the full class name keeps it apart from other
     * screens' keys.
     */
    public static final String TAG = "ru.velrefen.app.screens.login.agreement.AgreementActivity";

    private AgreementControllerOperations<AgreementViewOperations> controller;
    private StateSaver<AgreementControllerOperations<AgreementViewOperations>> stateSaver;
    private ActivityAgreementBinding binding;

    public static void open(Context context, RegistrationData registrationData) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        context.startActivity(intent);
    }

    @Override
    public View getLayoutView() {
        binding = ActivityAgreementBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.agreement_title));
        binding.closeButton.setOnClickListener(v -> finish());
        stateSaver = new StateSaver<>(getSupportFragmentManager());
        // A kept controller already holds the loaded text, so it is not loaded again.
        if (controller == null)
            controller = stateSaver.get(TAG);
        if (controller == null) {
            RegistrationData registrationData = getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA);
            controller = new AgreementController<>(registrationData == null ? new RegistrationData() : registrationData);
        }
        // The flag tells the controller whether the screen is being restored from saved state.
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stored before the field is cleared, so the next instance finds it under TAG.
        stateSaver.put(TAG, controller);
        controller = null;
    }

    @Override
    public void setContent(String content) {
        binding.content.setText(content);
    }
}
