/*
 * Screen where the user types a flat number during registration, or skips it. Text edits and
 * button taps go to a controller that outlives recreation through a StateSaver. The activity
 * stores the controller under TAG on destroy and takes it back on create, building a new one from
 * the intent's RegistrationData only if none was saved. The controller calls back to fill the
 * field, to warn about a missing flat or to move on to the tenant-info screen.
 */
package ru.velrefen.app.screens.login.flat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog;
import ru.velrefen.app.screens.login.tenant_info.TenantInfoActivity;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.ActivityEnterFlatBinding;
import ru.velrefen.domain.models.RegistrationData;

public class EnterFlatActivity extends AppActivity implements EnterFlatViewOperations, YesNoExtendedDialog.ActionListener {

    public static final String EXTRA_REGISTRATION_DATA = "EnterFlatActivity.EXTRA_REGISTRATION_DATA";
    public static final String TAG = "ru.velrefen.app.screens.login.flat.EnterFlatActivity";

    /**
     * Request code that ties the yes/no callbacks of the no-flat warning dialog back to this
     * screen.
     */
    private static final int REQUEST_CODE_NO_FLAT = 1226;

    private EnterFlatControllerOperations<EnterFlatViewOperations> controller;
    private ActivityEnterFlatBinding binding;
    private StateSaver<EnterFlatControllerOperations<EnterFlatViewOperations>> stateSaver;

    /**
     * Passes the registration data as an intent extra, which onCreate reads back under the same
     * key to seed a new controller.
     */
    public static void open(Context context, RegistrationData registrationData) {
        Intent intent = new Intent(context, EnterFlatActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        context.startActivity(intent);
    }

    @Override
    public View getLayoutView() {
        binding = ActivityEnterFlatBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getToolbarTitle());
        bindViews();
        stateSaver = new StateSaver<>(getSupportFragmentManager());
        if (controller == null)
            controller = stateSaver.get(TAG);
        if (controller == null)
            controller = new EnterFlatController<>(getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA));
        // The flag tells the controller whether this is a restored screen (saved state present)
        // rather than a first launch.
        controller.onTakeView(this, savedInstanceState != null);
    }

    protected String getToolbarTitle() {
        return getString(R.string.registration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateSaver.put(TAG, controller);
        // Cleared so that listeners firing after destroy do not reach the controller now held by
        // the saver.
        controller = null;
    }

    private void bindViews() {
        binding.flat.post(() -> binding.flat.requestFocus());
        binding.flat.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skipped while controller is null, as it is after onDestroy.
                if (controller != null)
                    controller.setFlat(s.toString());
            }
        });

        // The boolean tells the controller whether the flat was skipped: false for Next, true for
        // Skip.
        binding.nextButton.setOnClickListener(view -> controller.continueRegistration(false));
        binding.skipButton.setOnClickListener(view -> controller.continueRegistration(true));
    }

    @Override
    public void showData(RegistrationData registrationData) {
        showIfExists(binding.flat, registrationData.getNumber());
    }

    private void showIfExists(TextView view, String value) {
        if (TextUtils.isEmpty(value)) view.setText("");
        else view.setText(value);
    }

    @Override
    public void showTenantRegistrationScreen(RegistrationData registrationData) {
        TenantInfoActivity.open(this, registrationData);
    }

    @Override
    public void showNoFlatWarning() {
        String flavour = getString(R.string.flavour_rbi);
        // When this flavour resource equals "CityBusiness", the dialog gets an empty second button
        // label; otherwise it gets the continue label.
        if ("CityBusiness".equals(flavour)) {
            YesNoExtendedDialog.open(getSupportFragmentManager(), R.drawable.ic_no_number, getString(R.string.registration_no_flat_error_title),
                    getString(R.string.registration_no_flat_error_subtitle), getString(R.string.registration_no_flat_error_button), "",
                    REQUEST_CODE_NO_FLAT);
        } else {
            YesNoExtendedDialog.open(getSupportFragmentManager(), R.drawable.ic_no_number, getString(R.string.registration_no_flat_error_title),
                    getString(R.string.registration_no_flat_error_subtitle), getString(R.string.registration_no_flat_error_button), getString(R.string.button_continue),
                    REQUEST_CODE_NO_FLAT);
        }
    }

    @Override
    public void onYesClicked(int requestCode) {
        // Yes puts focus back on the flat field so the user can type a number.
        if (requestCode == REQUEST_CODE_NO_FLAT)
            binding.flat.post(() -> binding.flat.requestFocus());
    }

    @Override
    public void onNoClicked(int requestCode) {
        // No carries on as if Skip had been pressed.
        if (requestCode == REQUEST_CODE_NO_FLAT)
            controller.continueRegistration(true);
    }

    @Override
    public boolean showBackButton() {
        return true;
    }
}
