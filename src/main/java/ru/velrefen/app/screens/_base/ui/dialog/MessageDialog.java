/*
 * Shows a text with an OK button and, on OK, reports the integer message id the caller passed to
 * open. Both open overloads store the text and the id in the arguments through newInstance, so
 * they survive recreation. The activity overload uses the support fragment manager and the
 * fragment overload the child one, and this choice decides where getParentFragment points when OK
 * is pressed.
 */
package ru.velrefen.app.screens._base.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.velrefen.R;

/**
 * Message with an OK button. OK is reported, with the message id it was opened with, to the
 * parent fragment or else the host activity, if it implements {@link DialogOkListener}.
 */
public class MessageDialog extends DialogFragment {

    public static final String TAG = MessageDialog.class.getCanonicalName();

    private static final String ARG_TEXT = "ARG_TEXT";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";

    /**
     * An IllegalStateException while showing is swallowed, so the caller gets no sign that the
     * message was not displayed.
     */
    public static void open(AppCompatActivity activity, String text, int messageId) {
        try {
            newInstance(text, messageId).show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    public static void open(Fragment fragment, String text, int messageId) {
        try {
            newInstance(text, messageId).show(fragment.getChildFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    /**
     * The id lets one listener tell several messages apart. For example, a screen that opens this
     * with 1 for a network error and 2 for a saved notice gets 1 or 2 back in onOkClicked.
     */
    private static MessageDialog newInstance(String text, int messageId) {
        MessageDialog dialog = new MessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TEXT, text);
        arguments.putInt(ARG_MESSAGE_ID, messageId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before the window gets its content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // requireArguments throws if the dialog was made without newInstance. A null text in the
        // arguments falls back to the empty string.
        View dialogView = inflater.inflate(R.layout.dialog_message, container, false);
        ((TextView) dialogView.findViewById(R.id.text)).setText(requireArguments().getString(ARG_TEXT, ""));
        dialogView.findViewById(R.id.ok_button).setOnClickListener(v -> {
            int messageId = requireArguments().getInt(ARG_MESSAGE_ID);
            // With a parent fragment, only that fragment is asked; otherwise the activity is. A
            // host that does not implement DialogOkListener gets nothing, and the dialog still
            // closes.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                if (parentFragment instanceof DialogOkListener) {
                    ((DialogOkListener) parentFragment).onOkClicked(messageId);
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof DialogOkListener) {
                    ((DialogOkListener) activity).onOkClicked(messageId);
                }
            }
            // dismiss can throw once the host's state is saved. The exception is dropped so the
            // click handler does not crash on it.
            try {
                dismiss();
            } catch (IllegalStateException e) {
                //ignore
            }
        });
        return dialogView;
    }

    public interface DialogOkListener {
        void onOkClicked(int messageId);
    }
}
