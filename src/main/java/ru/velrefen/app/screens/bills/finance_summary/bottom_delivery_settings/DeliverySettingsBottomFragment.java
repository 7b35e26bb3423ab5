/*
 * Hosts the receipt-delivery form and forwards each input to a controller built from the
 * configuration item in the arguments. The controller is created in onCreateViewCustom and given
 * the view in onViewCreated, after which the radio group, e-mail field and save button are wired
 * to it. The controller answers through the show methods. The agreement screen is opened for a
 * result, and only an OK result becomes agreementAccepted. The controller is released and nulled
 * on detach or destroy, which is why the listeners check it for null.
 */
package ru.velrefen.app.screens.bills.finance_summary.bottom_delivery_settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens.bills.finance_summary.email_agreement.EmailAgreementActivity;
import ru.velrefen.app.screens.summary.SummarySettingsEmailFragment;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.WidgetBottomDeliverySettingsBinding;
import ru.velrefen.domain.models.ConfigurationItem;

/**
 * Receipt-delivery panel shown inside a parent fragment: by mail or by e-mail. E-mail delivery is
 * saved only after the e-mail agreement screen returns "agree". The parent is refreshed if it
 * implements {@link SummarySettingsEmailFragment.OnUpdateDataScreen}.
 */
public class DeliverySettingsBottomFragment extends AppFragment implements DeliverySettingsBottomViewOperations {
    public static final String ARGS_CONFIGURATION_ITEM = "ARGS_CONFIGURATION_ITEM";
    /**
     * Matched in onActivityResult; any other request code falls through to super.
     */
    private static final int REQUEST_EMAIL_AGREEMENT = 1240;

    /**
     * Null before onCreateViewCustom and again after detachViewInController.
     */
    private DeliverySettingsBottomControllerOperations<DeliverySettingsBottomViewOperations> controller;
    private WidgetBottomDeliverySettingsBinding binding;

    /**
     * Stores the item as a Parcelable argument so it comes back when the fragment is re-created;
     * onCreateViewCustom reads it from there.
     */
    public static Fragment getInstance(ConfigurationItem configurationItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_CONFIGURATION_ITEM, configurationItem);
        DeliverySettingsBottomFragment instance = new DeliverySettingsBottomFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container) {
        binding = WidgetBottomDeliverySettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        // When only the view is rebuilt, the existing controller is reused; a new one is made only
        // after detachViewInController has cleared it.
        if (controller == null) {
            controller = new DeliverySettingsBottomController<>(requireArguments().getParcelable(ARGS_CONFIGURATION_ITEM));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The form is filled before the listeners are attached, so the filling is not sent back.
        controller.onTakeView(this, savedInstanceState != null);
        binding.deliveryGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (controller != null) {
                // Any checked id other than the mail button counts as e-mail delivery.
                controller.setReceiveReceiptByMail(checkedId == R.id.delivery_by_mail);
            }
        });
        binding.deliveryEmailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    // Trimmed, so leading and trailing spaces never reach the controller.
                    controller.setEmail(s.toString().trim());
                }
            }
        });
        binding.saveButton.setOnClickListener(v -> controller.saveSettings());
    }

    @Override
    public void showSetting(boolean receiveReceiptByMail) {
        // Once the listeners are attached, check fires the group listener, so a setting shown
        // later is also passed back to the controller.
        binding.deliveryGroup.check(receiveReceiptByMail ? R.id.delivery_by_mail : R.id.delivery_by_email);
        binding.deliverEmailLayout.setVisibility(receiveReceiptByMail ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEmail(String email) {
        // After onViewCreated, setText triggers the text watcher, which sends the shown e-mail
        // back through setEmail.
        binding.deliveryEmailInput.setText(email);
    }

    @Override
    public void showEmailAgreement(ConfigurationItem configurationItem, String email) {
        startActivityForResult(EmailAgreementActivity.getIntent(requireContext(), configurationItem, email),
                REQUEST_EMAIL_AGREEMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or otherwise failed agreement never reaches the controller.
        if (requestCode == REQUEST_EMAIL_AGREEMENT && resultCode == Activity.RESULT_OK) {
            if (controller != null) controller.agreementAccepted();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSettingsSaved() {
        // Without a parent fragment, getParentFragment is null and the instanceof test is false,
        // so nothing is refreshed.
        if (getParentFragment() instanceof SummarySettingsEmailFragment.OnUpdateDataScreen) {
            ((SummarySettingsEmailFragment.OnUpdateDataScreen) getParentFragment()).updateDataScreen();
        }
    }

    @Override
    public void showEmailInputError() {
        binding.deliverEmailLayout.setError(getString(R.string.edit_email_error_not_valid));
    }

    @Override
    public void hideEmailInputError() {
        // Switching error display off removes the message set by showEmailInputError.
        binding.deliverEmailLayout.setErrorEnabled(false);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    /**
     * Both onDetach and onDestroy release the controller; the null check in detachViewInController
     * makes the second call do nothing.
     */
    @Override
    public void onDetach() {
        detachViewInController();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        detachViewInController();
        super.onDestroy();
    }

    /**
     * Tells the controller the view is gone before dropping it, so it stops calling back into this
     * fragment.
     */
    private void detachViewInController() {
        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
    }
}
