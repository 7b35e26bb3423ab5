/*
 * A full-screen dialog with a header and two buttons whose texts come from fragment arguments.
 * Callers use one of the open methods, which build the dialog through newInstance and show it on
 * either the activity's or a fragment's manager. That choice decides where taps go: to the parent
 * fragment if there is one, otherwise to the activity, and only when that host implements the
 * matching listener. Every dismissal also notifies the hosting activity through DismissDialog.
 */
package ru.velrefen.app.screens.requests.new_request;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

import ru.velrefen.R;

public class RequestSuccessDialog extends DialogFragment {
    /**
     * Used as the fragment tag by both open methods.
     */
    public final static String TAG = RequestSuccessDialog.class.getName();
    public static final String ARG_MAIN_HEADER = "MainHeader";
    public static final String ARG_RETURN_BUTTON_TEXT = "ReturnButtonText";


    /**
     * The texts are stored in the arguments Bundle, so they survive the framework recreating the
     * fragment.
     */
    public static RequestSuccessDialog newInstance(String mainHeader, String returnText) {
        RequestSuccessDialog fragment = new RequestSuccessDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MAIN_HEADER, mainHeader);
        args.putString(ARG_RETURN_BUTTON_TEXT, returnText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Catching IllegalStateException means that if the fragment manager refuses the show, for
     * example after the activity's state has been saved, nothing is shown and no error escapes.
     */
    public static void open(AppCompatActivity appCompatActivity, String mainHeader, String returnText) {
        try {
            RequestSuccessDialog dialog = RequestSuccessDialog.newInstance(mainHeader, returnText);
            dialog.show(appCompatActivity.getSupportFragmentManager(), RequestSuccessDialog.TAG);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Showing on the child fragment manager makes the given fragment the dialog's parent, so
     * button taps go to that fragment instead of the activity.
     */
    public static void open(Fragment fragment, String mainHeader, String returnText, int code) {
        RequestSuccessDialog dialog = RequestSuccessDialog.newInstance(mainHeader, returnText);
        try {
            dialog.show(fragment.getChildFragmentManager(), RequestSuccessDialog.TAG);
        } catch (IllegalStateException ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireNonNull fails at once if there is no dialog. The window changes come before
        // inflation because requestFeature must be called before any content is set.
        Dialog dialog = Objects.requireNonNull(getDialog());
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Colour 0 is fully transparent, so no default dialog frame shows around the
            // full-screen layout.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Missing arguments, or missing keys, leave both texts as empty strings rather than null.
        String mainHeader = "";
        String returnButton = "";
        Bundle args = getArguments();
        if (args != null) {
            mainHeader = args.getString(ARG_MAIN_HEADER, "");
            returnButton = args.getString(ARG_RETURN_BUTTON_TEXT, "");
        }
        View rootView = inflater.inflate(R.layout.fragment_request_success, container, false);
        TextView header = rootView.findViewById(ru.velrefen.matreshkacity.android.R.id.header);
        TextView returnButtonTextView = rootView.findViewById(R.id.returnButton);
        TextView requestButtonTextView = rootView.findViewById(R.id.requestButton);

        header.setText(mainHeader);
        returnButtonTextView.setText(returnButton);

        // The host is notified before dismiss. An IllegalStateException from either call is
        // ignored, and if returnClicked throws, dismiss is skipped.
        returnButtonTextView.setOnClickListener(v -> {
            try {
                returnClicked();
                dismiss();
            } catch (IllegalStateException ignored) {
            }
        });

        requestButtonTextView.setOnClickListener(v -> {
            try {
                showRequestClicked();
                dismiss();
            } catch (IllegalStateException ignored) {
            }
        });
        return rootView;
    }

    /**
     * A parent fragment takes priority over the activity. A host that does not implement the
     * listener is skipped without error, and the caller still dismisses the dialog.
     */
    private void returnClicked() {
        if (getParentFragment() != null) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof SuccessDialogReturnListener) {
                ((SuccessDialogReturnListener) fragment).onSuccessDialogReturnClicked();
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof SuccessDialogReturnListener) {
                ((SuccessDialogReturnListener) activity).onSuccessDialogReturnClicked();
            }
        }
    }

    private void showRequestClicked() {
        if (getParentFragment() != null) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof SuccessDialogShowRequestListener) {
                ((SuccessDialogShowRequestListener) fragment).onSuccessDialogShowRequestClicked();
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof SuccessDialogShowRequestListener) {
                ((SuccessDialogShowRequestListener) activity).onSuccessDialogShowRequestClicked();
            }
        }
    }

    /**
     * Runs on every dismissal, including after a button tap. The hosting activity must implement
     * DismissDialog or the cast throws ClassCastException, and requireActivity throws if the
     * fragment is not attached.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        FragmentActivity activity = requireActivity();
        ((DismissDialog) activity).onDismissDialog();
        super.onDismiss(dialog);
    }

    public interface SuccessDialogReturnListener {
        void onSuccessDialogReturnClicked();
    }

    public interface SuccessDialogShowRequestListener {
        void onSuccessDialogShowRequestClicked();
    }

    public interface DismissDialog {
        void onDismissDialog();
    }
}
