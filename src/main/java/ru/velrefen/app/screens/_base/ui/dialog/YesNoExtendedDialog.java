/*
 * Asks a yes/no question and reports the answer with the caller's request code. Both open
 * overloads, and subclasses, go through the package-level show, which packs every value into the
 * arguments and shows the instance it is given. This is how YesNoExtendedWarningDialog reuses all
 * of it with its own type. onCreateView builds the view from those arguments, getListener picks
 * the receiver at click time, and close dismisses the dialog after either button.
 */
package ru.velrefen.app.screens._base.ui.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.velrefen.R;

/**
 * Question with an icon, a title, an optional subtitle and two buttons; an empty "no" label
 * leaves only the "yes" button. The pressed button is reported, with the request code, to the
 * parent fragment (when opened on a child fragment manager) or else the host activity, if it
 * implements {@link ActionListener}. Only the buttons close it.
 */
public class YesNoExtendedDialog extends DialogFragment {

    public static final String TAG = YesNoExtendedDialog.class.getCanonicalName();

    static final String ARG_ICON = "ARG_ICON";
    static final String ARG_TITLE = "ARG_TITLE";
    static final String ARG_SUBTITLE = "ARG_SUBTITLE";
    static final String ARG_YES_LABEL = "ARG_YES_LABEL";
    static final String ARG_YES_COLOR = "ARG_YES_COLOR";
    static final String ARG_NO_LABEL = "ARG_NO_LABEL";
    static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

    /**
     * Passes colour 0, so the yes button keeps the layout's look unless a subclass's getYesColor
     * supplies a colour.
     */
    public static void open(FragmentManager fragmentManager, @DrawableRes int icon, String title, String subtitle,
                            String yesLabel, String noLabel, int requestCode) {
        show(new YesNoExtendedDialog(), fragmentManager, icon, title, subtitle, yesLabel, 0, noLabel, requestCode);
    }

    public static void open(FragmentManager fragmentManager, @DrawableRes int icon, String title, String subtitle,
                            String yesLabel, @ColorRes int yesColor, String noLabel, int requestCode) {
        show(new YesNoExtendedDialog(), fragmentManager, icon, title, subtitle, yesLabel, yesColor, noLabel, requestCode);
    }

    /**
     * Fills the instance it is given rather than creating one, so a subclass keeps its own type.
     * The fragment manager decides the receiver: with a child manager, its fragment becomes the
     * parent. An IllegalStateException while showing is dropped, and the dialog then does not
     * appear.
     */
    static void show(YesNoExtendedDialog dialog, FragmentManager fragmentManager, int icon, String title, String subtitle,
                     String yesLabel, int yesColor, String noLabel, int requestCode) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ICON, icon);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_SUBTITLE, subtitle);
        arguments.putString(ARG_YES_LABEL, yesLabel);
        arguments.putInt(ARG_YES_COLOR, yesColor);
        arguments.putString(ARG_NO_LABEL, noLabel);
        arguments.putInt(ARG_REQUEST_CODE, requestCode);
        dialog.setArguments(arguments);
        try {
            dialog.show(fragmentManager, TAG);
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog, so it closes only through close
        // after a button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before the window gets its content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        Bundle arguments = requireArguments();
        View dialogView = inflater.inflate(R.layout.dialog_yes_no_extended, container, false);

        ImageView icon = dialogView.findViewById(R.id.icon);
        // An icon of 0 is not a valid resource id, so the ImageView is removed from the layout
        // instead of being left blank.
        if (arguments.getInt(ARG_ICON) != 0) {
            icon.setImageResource(arguments.getInt(ARG_ICON));
        } else {
            icon.setVisibility(View.GONE);
        }
        setTextOrHide(dialogView.findViewById(R.id.title), arguments.getString(ARG_TITLE));
        setTextOrHide(dialogView.findViewById(R.id.subtitle), arguments.getString(ARG_SUBTITLE));

        Button yesButton = dialogView.findViewById(R.id.yes_button);
        String yesLabel = arguments.getString(ARG_YES_LABEL);
        // A null or empty yes label falls back to R.string.ok. Unlike the no button, the yes
        // button is never hidden.
        yesButton.setText(TextUtils.isEmpty(yesLabel) ? getString(R.string.ok) : yesLabel);
        // The colour is read through the overridable getYesColor; for YesNoExtendedWarningDialog a
        // stored 0 becomes R.color.alert_main. The resource is resolved to a colour and applied as
        // a tint, which keeps the button's background shape.
        int yesColor = getYesColor(arguments);
        if (yesColor != 0) {
            yesButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), yesColor)));
        }
        yesButton.setOnClickListener(v -> {
            // The listener is looked up on each click rather than cached, so if the host was
            // recreated after the dialog opened, the new host is the one called.
            ActionListener listener = getListener();
            if (listener != null) {
                listener.onYesClicked(arguments.getInt(ARG_REQUEST_CODE));
            }
            close();
        });

        Button noButton = dialogView.findViewById(R.id.no_button);
        String noLabel = arguments.getString(ARG_NO_LABEL);
        // A null or empty no label hides the button and leaves yes as the only way out. For
        // example, yesLabel "Delete" with noLabel null shows a single Delete button.
        noButton.setVisibility(TextUtils.isEmpty(noLabel) ? View.GONE : View.VISIBLE);
        noButton.setText(noLabel);
        noButton.setOnClickListener(v -> {
            ActionListener listener = getListener();
            if (listener != null) {
                listener.onNoClicked(arguments.getInt(ARG_REQUEST_CODE));
            }
            close();
        });
        return dialogView;
    }

    /**
     * Colour resource of the "yes" button, 0 for the default look.
     */
    protected int getYesColor(Bundle arguments) {
        return arguments.getInt(ARG_YES_COLOR);
    }

    /**
     * A parent fragment, if there is one, is the only candidate. Returns null when the chosen host
     * does not implement ActionListener, and the button then only closes the dialog.
     */
    private ActionListener getListener() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            return parentFragment instanceof ActionListener ? (ActionListener) parentFragment : null;
        }
        FragmentActivity activity = getActivity();
        return activity instanceof ActionListener ? (ActionListener) activity : null;
    }

    /**
     * dismiss can throw once the host's state is saved. The exception is dropped so the button
     * does not crash.
     */
    private void close() {
        try {
            dismiss();
        } catch (IllegalStateException e) {
            //ignore
        }
    }

    /**
     * Both null and "" hide the view, because visibility follows TextUtils.isEmpty.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public interface ActionListener {
        void onYesClicked(int requestCode);

        void onNoClicked(int requestCode);
    }
}
