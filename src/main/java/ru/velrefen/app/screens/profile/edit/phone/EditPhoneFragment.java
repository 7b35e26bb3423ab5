/*
 * Hosts a phone-editing form inside a parent fragment. It builds a CoroutineEditPhoneController
 * from the User passed in its arguments, feeds each formatted phone edit to it, and carries out
 * the controller's requests through EditPhoneViewOperations. Sending opens a code-confirmation
 * activity, and a successful result is handed back to the controller, which can then have the
 * fragment pass the changed user to its parent. The controller is released and nulled on detach or
 * destroy, so it is rebuilt from the arguments the next time the view is created.
 */
package ru.velrefen.app.screens.profile.edit.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens.login.confirm_code.ConfirmCodeForUpdatePhoneActivity;
import ru.velrefen.app.screens.profile.OnSlidingLayoutListener;
import ru.velrefen.app.screens.profile.edit.OnUserDataChangedListener;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.WidgetBottomEditPhoneBinding;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType;
import ru.velrefen.utils.UtilsForPhoneNumber;

public class EditPhoneFragment extends AppFragment implements EditPhoneViewOperations {
    /**
     * Bundle key for the User parcelable that getInstance stores and onCreateViewCustom reads
     * back.
     */
    public static final String ARGS_USER = "ARGS_USER";
    /**
     * Request code that identifies the confirmation activity's result in onActivityResult.
     */
    public static final int RC_CONFIRM = 567;
    private CoroutineEditPhoneController<EditPhoneViewOperations> controller;
    private WidgetBottomEditPhoneBinding binding;

    /**
     * The framework recreates fragments through this no-argument constructor, so the user has to
     * travel in the arguments bundle rather than as a constructor parameter.
     */
    public EditPhoneFragment() {
    }

    public static EditPhoneFragment getInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_USER, user);
        EditPhoneFragment instance = new EditPhoneFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container) {
        binding = WidgetBottomEditPhoneBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        // An existing controller is reused; once detachViewInController has nulled it, a new one
        // is built from the arguments, so a re-created view starts again from the originally
        // passed user. Any saved state makes the flag passed to onTakeView true, so every restore
        // is treated as an orientation change.
        if (controller == null) {
            controller = new CoroutineEditPhoneController<>(getArguments().getParcelable(ARGS_USER));
        }
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.phoneEnter.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Text changes can still arrive after the controller has been released, so they
                // are ignored then. The field is reformatted and checked first, and only the value
                // UtilsForPhoneNumber.getPhoneNumber derives from the resulting text reaches the
                // controller.
                if (controller != null) {
                    UtilsForPhoneNumber.setPhoneNumberTextWatched(s, count, binding.phoneEnter, requireContext());
                    UtilsForPhoneNumber.checkPhoneNumber(binding.phoneEnter);
                    controller.setPhone(UtilsForPhoneNumber
                            .getPhoneNumber(binding.phoneEnter.getText()
                                    .toString()));
                }
            }
        });
        binding.sendButton.setOnClickListener(v -> controller.sendClicked());
        binding.cancelButton.setOnClickListener(v -> {
            // Closing is left to the parent; if the parent does not implement
            // OnSlidingLayoutListener, the button does nothing.
            if (getParentFragment() != null &&
                    getParentFragment() instanceof OnSlidingLayoutListener) {
                ((OnSlidingLayoutListener) getParentFragment()).hideLayout();
            }
        });
    }

    @Override
    public void setNextButtonEnabled(boolean isEnable) {
        binding.sendButton.setEnabled(isEnable);
    }

    @Override
    public void showUserPhone(String phone) {
        binding.phoneEnter.setText(
                UtilsForPhoneNumber.getInternationalPhone(phone, requireContext()));
    }

    @Override
    public void moveToConfirmCode(RegistrationData registrationData) {
        // The outcome comes back to onActivityResult under RC_CONFIRM.
        startActivityForResult(ConfirmCodeForUpdatePhoneActivity.Companion.getIntent(requireContext(),
                registrationData), RC_CONFIRM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful confirmation reaches the controller; a cancelled confirmation or any
        // other request falls through to the default handling.
        if (Activity.RESULT_OK == resultCode && RC_CONFIRM == requestCode) {
            controller.codeWasConfirmed();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void closeScreenWithSuccess(User user) {
        // The updated user goes to a parent implementing OnUserDataChangedListener; nothing else
        // happens here, and without such a parent the call has no effect.
        if (getParentFragment() != null &&
                getParentFragment() instanceof OnUserDataChangedListener) {
            ((OnUserDataChangedListener) getParentFragment()).onUserChanged(user);
        }
    }

    @Override
    public void changeConfirmationType(CodeConfirmationType confirmationType) {
        // The SMS wording is the default and only FLASH_CALL switches to the phone-call tip; the
        // disclaimer is made visible in either case.
        String tip = getResources().getString(R.string.edit_phone_tip_sms);
        if (CodeConfirmationType.FLASH_CALL == confirmationType) {
            tip = getResources().getString(R.string.edit_phone_tip_phone);
        }
        binding.disclaimer.setText(tip);
        binding.disclaimer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onDetach() {
        // onDetach and onDestroy both release the controller; whichever runs second finds it null
        // and does nothing.
        detachViewInController();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        detachViewInController();
        super.onDestroy();
    }

    /**
     * Notifies the controller through onLossView, then nulls the field so later callbacks see no
     * controller and the next view creation builds a fresh one.
     */
    private void detachViewInController() {
        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
    }
}
