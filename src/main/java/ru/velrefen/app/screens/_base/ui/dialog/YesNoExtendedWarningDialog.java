package ru.velrefen.app.screens._base.ui.dialog;

import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentManager;

import ru.velrefen.R;

/**
 * {@link YesNoExtendedDialog} for a destructive action: the "yes" button is drawn in the alert
 * colour. Buttons are reported through {@link YesNoExtendedDialog.ActionListener}.
 */
public class YesNoExtendedWarningDialog extends YesNoExtendedDialog {

    public static void open(FragmentManager fragmentManager, @DrawableRes int icon, String title, String subtitle,
                            String yesLabel, String noLabel, int requestCode) {
        show(new YesNoExtendedWarningDialog(), fragmentManager, icon, title, subtitle, yesLabel, R.color.alert_main,
                noLabel, requestCode);
    }

    @Override
    protected int getYesColor(Bundle arguments) {
        int color = super.getYesColor(arguments);
        return color != 0 ? color : R.color.alert_main;
    }
}
