/*
 * Shows an optional icon, title and message with a single button, and reports the press with the
 * message id given to open. newInstance packs all five values into the arguments. onCreateView
 * hides each optional part that is absent (an icon id of 0, a null or empty title or message) and
 * labels the button with the ok string when no label is given. Whether the dialog was opened on
 * the activity's manager or a fragment's child manager decides whether the activity or the parent
 * fragment receives the press.
 */
package ru.velrefen.app.screens._base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.velrefen.R;

/**
 * Message with an icon, a title and one button. The button is reported, with the message id, to
 * the parent fragment or else the host activity, if it implements
 * {@link DialogButtonClickListener}.
 */
public class MessageIconDialog extends DialogFragment {

    public static final String TAG = MessageIconDialog.class.getCanonicalName();

    private static final String ARG_ICON = "ARG_ICON";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_BUTTON = "ARG_BUTTON";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";

    /**
     * Opened on the activity's manager, so there is no parent fragment and only the activity can
     * receive the press.
     */
    public static void open(AppCompatActivity activity, @DrawableRes int icon, String title, String message, String button, int messageId) {
        try {
            newInstance(icon, title, message, button, messageId).show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    /**
     * Opened on the fragment's child manager, so that fragment is the only receiver.
     */
    public static void open(Fragment fragment, @DrawableRes int icon, String title, String message, String button, int messageId) {
        try {
            newInstance(icon, title, message, button, messageId).show(fragment.getChildFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    /**
     * The icon is stored as an int, with 0 meaning no picture; the strings may be null.
     */
    private static MessageIconDialog newInstance(int icon, String title, String message, String button, int messageId) {
        MessageIconDialog dialog = new MessageIconDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ICON, icon);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putString(ARG_BUTTON, button);
        arguments.putInt(ARG_MESSAGE_ID, messageId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // The same Bundle is captured by the click listener below, which reads the message id from
        // it at click time.
        Bundle arguments = requireArguments();
        View dialogView = inflater.inflate(R.layout.dialog_message_icon, container, false);
        ImageView icon = dialogView.findViewById(R.id.icon);
        // 0 is not a valid resource id, so it marks "no icon". The ImageView is then removed from
        // the layout rather than left as blank space.
        if (arguments.getInt(ARG_ICON) != 0) {
            icon.setImageResource(arguments.getInt(ARG_ICON));
        } else {
            icon.setVisibility(View.GONE);
        }
        // Title and message are each hidden when null or empty. For example, an empty title with
        // the message "Saved" shows only the message line.
        setTextOrHide(dialogView.findViewById(R.id.title), arguments.getString(ARG_TITLE));
        setTextOrHide(dialogView.findViewById(R.id.text), arguments.getString(ARG_MESSAGE));
        Button button = dialogView.findViewById(R.id.ok_button);
        String buttonText = arguments.getString(ARG_BUTTON);
        // A null or empty label falls back to the text of R.string.ok.
        button.setText(TextUtils.isEmpty(buttonText) ? getString(R.string.ok) : buttonText);
        button.setOnClickListener(v -> {
            int messageId = arguments.getInt(ARG_MESSAGE_ID);
            // Only the parent fragment is asked when there is one, otherwise the activity. A host
            // that does not implement DialogButtonClickListener gets nothing, and the dialog still
            // closes.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                if (parentFragment instanceof DialogButtonClickListener) {
                    ((DialogButtonClickListener) parentFragment).onButtonClicked(messageId);
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof DialogButtonClickListener) {
                    ((DialogButtonClickListener) activity).onButtonClicked(messageId);
                }
            }
            // dismiss can throw once the host's state is saved. The exception is dropped so the
            // click does not crash.
            try {
                dismiss();
            } catch (IllegalStateException e) {
                //ignore
            }
        });
        return dialogView;
    }

    /**
     * setText accepts null. Visibility is decided by TextUtils.isEmpty, so both null and "" hide
     * the view.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public interface DialogButtonClickListener {
        void onButtonClicked(int requestCode);
    }
}
