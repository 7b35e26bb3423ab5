/*
 * Confirmation dialog that shows HTML-formatted text with two labelled buttons and reports the
 * choice with the caller's request code. open builds it through newInstance, which stores the
 * text, labels and code in the fragment arguments, and shows it from an activity's or a fragment's
 * fragment manager. A click goes to the parent fragment if there is one, else to the hosting
 * activity, but only if that host implements the matching listener; the dialog then dismisses
 * itself.
 */
package ru.velrefen.app.screens._base.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.velrefen.R;

public class YesNoDialog extends DialogFragment {

    /**
     * Used as the fragment tag when the dialog is shown.
     */
    public static final String TAG = YesNoDialog.class.getCanonicalName();

    public static final String ARG_TEXT = "ARG_TEXT";
    /**
     * ARG_REQUEST_YES_CODE and ARG_REQUEST_NO_CODE key the button labels, not codes.
     */
    public static final String ARG_REQUEST_YES_CODE = "ARG_YES_BUTTON_LABEL";
    public static final String ARG_REQUEST_NO_CODE = "ARG_NO_BUTTON_LABEL";
    public static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

    /**
     * If show throws IllegalStateException, as a commit after the host saved its state can, the
     * dialog is silently not shown.
     */
    public static void open(AppCompatActivity activity, String text, String yesLabel, String noLabel, int requstCode) {
        try {
            YesNoDialog dialog = newInstance(text, yesLabel, noLabel, requstCode);
            dialog.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    /**
     * Shown through the child fragment manager, so this fragment becomes getParentFragment and
     * receives the click.
     */
    public static void open(Fragment fragment, String text, String yesLabel, String noLabel, int requstCode) {
        YesNoDialog dialog = newInstance(text, yesLabel, noLabel, requstCode);
        try {
            dialog.show(fragment.getChildFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    protected static YesNoDialog newInstance(String text, String yesLabel, String noLabel, int requestCode) {
        YesNoDialog dialog = new YesNoDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TEXT, text);
        arguments.putString(ARG_REQUEST_YES_CODE, yesLabel);
        arguments.putString(ARG_REQUEST_NO_CODE, noLabel);
        arguments.putInt(ARG_REQUEST_CODE, requestCode);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before content is set, which is why it happens here
        // before inflation.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // A missing argument falls back to an empty string, so the text and labels are blank
        // rather than failing.
        View dialogView = inflater.inflate(R.layout.dialog_yes_no, container, false);
        ((TextView) dialogView.findViewById(R.id.text)).setText(Html.fromHtml(getArguments().getString(ARG_TEXT, "")));
        ((Button) dialogView.findViewById(R.id.ok_button)).setText(Html.fromHtml(getArguments().getString(ARG_REQUEST_YES_CODE, "")));
        ((Button) dialogView.findViewById(ru.velrefen.matreshkacity.android.R.id.cancel_button)).setText(Html.fromHtml(getArguments().getString(ARG_REQUEST_NO_CODE, "")));
        // A parent fragment that does not implement DialogOkListener gets no callback, and the
        // activity is not tried in that case.
        dialogView.findViewById(R.id.ok_button).setOnClickListener(v -> {
            if (getParentFragment() != null) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof DialogOkListener) {
                    ((DialogOkListener) parentFragment).onOkClicked(getArguments().getInt(ARG_REQUEST_CODE));
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof DialogOkListener) {
                    ((DialogOkListener) activity).onOkClicked(getArguments().getInt(ARG_REQUEST_CODE));
                }
            }
            // Dismissing after the host saved state can throw IllegalStateException, which is
            // ignored.
            try {
                dismiss();
            } catch (IllegalStateException e) {
                //ignore
            }
        });
        // Same routing as the ok button, using DialogCancelListener.
        dialogView.findViewById(ru.velrefen.matreshkacity.android.R.id.cancel_button).setOnClickListener(v -> {
            if (getParentFragment() != null) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof DialogCancelListener) {
                    ((DialogCancelListener) parentFragment).onCancelClicked(getArguments().getInt(ARG_REQUEST_CODE));
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof DialogCancelListener) {
                    ((DialogCancelListener) activity).onCancelClicked(getArguments().getInt(ARG_REQUEST_CODE));
                }
            }
            try {
                dismiss();
            } catch (IllegalStateException e) {
                //ignore
            }
        });

        return dialogView;
    }

    /**
     * Hosts implement this to get the request code passed to open when ok is clicked.
     */
    public interface DialogOkListener {
        void onOkClicked(int requstCode);
    }

    public interface DialogCancelListener {
        void onCancelClicked(int requstCode);
    }
}
