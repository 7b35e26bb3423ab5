/*
 * Gives the controller-driven activities their shared view operations. onCreate sets the content
 * view, sets the up arrow from showBackButton and shows the activity title in the toolbar colour.
 * Subclasses override the layout, back-button and colour hooks. Two loading indicators are kept:
 * the WaitingDialog fragment and a ProgressDialog held in a field. hideLoadingDialog and onDestroy
 * clear both. The message and yes/no methods pass the request or message id to the dialog helpers.
 */
package ru.velrefen.app.screens._base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.app.screens._base.ui.dialog.MessageDialog;
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog;
import ru.velrefen.app.screens._base.ui.dialog.WaitingDialog;
import ru.velrefen.app.screens._base.ui.dialog.YesNoDialog;
import ru.velrefen.helpers.ProfileHelper;
import ru.velrefen.utils.AuthKt;

/**
 * Base of the controller-driven activities. Subclasses give their content through
 * {@link #getLayoutView()} (a binding root) or {@link #getLayoutId()}; it is set in onCreate,
 * before the subclass looks its views up. The window's action bar is the toolbar.
 */
public abstract class AppActivity extends AppCompatActivity implements MVC.ViewOperations {

    /**
     * Id passed to the dialogs when the caller gives none.
     */
    private static final int DEFAULT_MESSAGE_ID = 1201;

    /**
     * Non-null only while this activity's progress dialog is shown; hideLoadingDialog sets it back
     * to null.
     */
    private ProgressDialog progressDialog;

    @LayoutRes
    public int getLayoutId() {
        // -1 means no layout id; onCreate then sets no content view.
        return -1;
    }

    /**
     * Content view built by the subclass itself, or null to inflate {@link #getLayoutId()}.
     */
    public View getLayoutView() {
        return null;
    }

    public boolean showBackButton() {
        return false;
    }

    @ColorRes
    public int getToolbarTextColor() {
        return R.color.on_bkg_main_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A view from getLayoutView wins over the layout id; with neither, the subclass must set
        // its content itself.
        View layoutView = getLayoutView();
        if (layoutView != null) {
            setContentView(layoutView);
        } else if (getLayoutId() != -1) {
            setContentView(getLayoutId());
        }
        // The action bar is null when the theme and layout provide none, so each bar call here is
        // guarded.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBackButton());
        }
        // By default the title is the activity's label; it goes through setToolbarTitle so it gets
        // the toolbar colour.
        setToolbarTitle(getTitle() == null ? null : getTitle().toString());
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (title == null) {
            actionBar.setTitle(null);
            return;
        }
        // The span covers the whole title, from 0 to its length.
        SpannableString coloredTitle = new SpannableString(title);
        coloredTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, getToolbarTextColor())),
                0, coloredTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(coloredTitle);
    }

    public void showBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow reports android.R.id.home; it is handled as back, so up and back close the
        // screen the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void showYesNoDialog(String text, String yesLabel, String noLabel, int requestCode) {
        YesNoDialog.open(this, text, yesLabel, noLabel, requestCode);
    }

    @Override
    public void logout() {
        ProfileHelper.logout(this, AuthKt.isMoeAuth(), AuthKt.isCommonAuth());
    }

    @Override
    public void showMessage(String message) {
        showMessage(message, DEFAULT_MESSAGE_ID);
    }

    @Override
    public void showMessage(String message, int messageId) {
        MessageDialog.open(this, message, messageId);
    }

    @Override
    public void showIconMessage(String message) {
        showIconMessage(getString(R.string.new_version_default_title_4_0_0), message, DEFAULT_MESSAGE_ID);
    }

    @Override
    public void showIconMessage(String title, String message, int messageId) {
        MessageIconDialog.open(this, R.drawable.ic_alert, title, message, getString(R.string.ok), messageId);
    }

    @Override
    public void showLoadingDialog() {
        WaitingDialog.show(getSupportFragmentManager());
    }

    @Override
    public void showLoadingDialog(String message) {
        // The old dialog is hidden first, because showLoadingDialogNoRemove keeps any dialog
        // already shown and its old message.
        hideLoadingDialog();
        try {
            // An IllegalStateException while showing is dropped, leaving no progress dialog.
            showLoadingDialogNoRemove(message);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void showLoadingDialogNoRemove(String message) {
        // A second call while a dialog is shown does nothing, and none is opened while the
        // activity finishes.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (progressDialog != null) {
            // Any exception from dismiss is swallowed so the field is still cleared and the
            // WaitingDialog still dismissed.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
        WaitingDialog.dismiss(getSupportFragmentManager());
    }

    /**
     * The service is closed to debtors: offers to pay the debts; with closeScreen the screen closes when the
     * dialog is dismissed.
     */
    public void showAlertDialogBlockedService(boolean closeScreen) {
        // The dismiss listener runs after either button or a back press, so with closeScreen the
        // screen also closes after the pay button has started the bills screen.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(R.string.service_blocked_for_debtors)
                .setPositiveButton(R.string.service_blocked_pay, (d, w) -> allDebtsPayment())
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(d -> { if (closeScreen) finish(); })
                .show();
    }

    /**
     * Opens the bills section of the main screen, where the debts are paid.
     */
    public void allDebtsPayment() {
        // The intent opens the main activity on its BILLS navigation section.
        startActivity(ru.velrefen.app.screens.main.MainActivity.getOpenNavigationScreenIntent(
                ru.velrefen.app.widgets.NavigationSections.BILLS, this));
    }

    @Override
    protected void onDestroy() {
        // Both loading dialogs are closed before the activity is torn down, so none outlives it.
        hideLoadingDialog();
        super.onDestroy();
    }
}
