/*
 * Shows a small untitled dialog that thanks the user for the review and closes on its single OK
 * button.
 */
package ru.velrefen.app.screens.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.velrefen.R;

/**
 * Thanks the user once the review of the app has been sent.
 */
public class ReviewSentDialog extends DialogFragment {

    public static final String TAG = ReviewSentDialog.class.getName();

    /**
     * Shows the dialog in the given fragment's child fragment manager. An IllegalStateException,
     * which the fragment manager throws when the host's state is already saved, is swallowed, so
     * no dialog appears in that case.
     */
    public static void open(Fragment fragment) {
        try {
            new ReviewSentDialog().show(fragment.getChildFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Titles are removed here because a window feature must be requested before the dialog's
        // content view is set.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View content = inflater.inflate(R.layout.dialog_review_sent, container, false);
        content.findViewById(R.id.ok_button).setOnClickListener(v -> dismiss());
        return content;
    }
}
