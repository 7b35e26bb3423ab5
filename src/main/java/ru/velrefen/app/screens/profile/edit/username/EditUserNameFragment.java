/*
 * Hosts the name-editing panel and connects its form to a controller built from the user passed in
 * the arguments. Once the view exists, the controller takes it and fills the form; text watchers
 * then send each trimmed field back. Next goes to the controller, and cancel asks the parent to
 * hide the panel. When the controller reports the update, the user is handed to the parent
 * fragment, and the controller is released on detach or destroy.
 */
package ru.velrefen.app.screens.profile.edit.username;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens.profile.OnSlidingLayoutListener;
import ru.velrefen.app.screens.profile.edit.OnUserDataChangedListener;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.WidgetBottomEditUserNameBinding;
import ru.velrefen.domain.models.user.User;

/**
 * Name-editing panel shown inside a parent fragment: last, first and middle name. The result goes
 * to the parent if it implements the matching listener.
 */
public class EditUserNameFragment extends AppFragment implements EditUserNameViewOperations {
    public static final String ARGS_USER = "ARGS_USER";

    private EditUserNameControllerOperations<EditUserNameViewOperations> controller;
    private WidgetBottomEditUserNameBinding binding;

    /**
     * The user travels in the arguments so it survives re-creation; onCreateViewCustom reads it
     * back from there.
     */
    public static Fragment getInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_USER, user);
        EditUserNameFragment instance = new EditUserNameFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container) {
        binding = WidgetBottomEditUserNameBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        // The controller is created only when absent; after detachViewInController sets it to
        // null, the next view creation builds a new one from the arguments.
        if (controller == null) {
            controller = new EditUserNameController<>(requireArguments().getParcelable(ARGS_USER));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The form is filled before the watchers are attached, so the filling is not sent back.
        controller.onTakeView(this, savedInstanceState != null);
        // Each watcher skips its update when detachViewInController has already cleared the
        // controller.
        binding.lastName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setLastName(s.toString().trim());
                }
            }
        });
        binding.firstName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setFirstName(s.toString().trim());
                }
            }
        });
        binding.patronymicName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setPatronymicName(s.toString().trim());
                }
            }
        });
        binding.nextButton.setOnClickListener(v -> controller.nextClicked());
        // The panel hides only if the parent implements OnSlidingLayoutListener; otherwise cancel
        // does nothing.
        binding.cancelButton.setOnClickListener(v -> {
            if (getParentFragment() instanceof OnSlidingLayoutListener) {
                ((OnSlidingLayoutListener) getParentFragment()).hideLayout();
            }
        });
    }

    @Override
    public void showUserInfo(User user) {
        // If this runs after the watchers are attached, each setText also passes the trimmed value
        // back to the controller.
        binding.lastName.setText(user.getLastName());
        binding.firstName.setText(user.getFirstName());
        binding.patronymicName.setText(user.getMiddleName());
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        binding.nextButton.setEnabled(enabled);
    }

    @Override
    public void showUserNameUpdated(User user) {
        // If the parent does not implement OnUserDataChangedListener, the updated user is dropped.
        if (getParentFragment() instanceof OnUserDataChangedListener) {
            ((OnUserDataChangedListener) getParentFragment()).onUserChanged(user);
        }
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onDetach() {
        // Released on detach as well as on destroy; the null check in detachViewInController makes
        // the second call do nothing.
        detachViewInController();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        detachViewInController();
        super.onDestroy();
    }

    private void detachViewInController() {
        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
    }
}
