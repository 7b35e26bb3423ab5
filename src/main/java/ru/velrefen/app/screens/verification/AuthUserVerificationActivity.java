/*
 * Runs a form for verifying the user by account number, receipt sum and receipt month, which can
 * be prefilled from QR text passed in the intent. Each edit is forwarded to the controller, which
 * owns the data, checks it and calls back to show the period, the status row and whether Next is
 * enabled. The controller outlives a recreated activity: onDestroy hands it to a StateSaver under
 * TAG, and the next onCreate takes it back. Months are picked in a MonthPickerBottomFragment shown
 * in a sliding-up panel, and each pick returns through onMonthClicked.
 */
package ru.velrefen.app.screens.verification;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Calendar;
import java.util.Date;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens.bottom_month_picker.MonthPickerBottomFragment;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.ActivityAuthUserVerificationBinding;
import ru.velrefen.domain.models.VerificationData;
import ru.velrefen.helpers.InputsHelper;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.modern.helpers.DatesHelper;

public class AuthUserVerificationActivity extends AppActivity implements AuthUserVerificationViewOperations,
        MonthPickerBottomFragment.OnMonthClickListener {
    public static final String TAG = AuthUserVerificationActivity.class.getName();
    /**
     * Intent extra key for the raw QR text. When it is absent or empty, the controller starts with
     * an empty form.
     */
    public static final String EXTRA_QR_DATA = "AuthUserVerificationActivity.EXTRA_QR_DATA";

    //controllers
    private AuthUserVerificationControllerOperations<AuthUserVerificationViewOperations> controller;
    /**
     * Keeps the controller under TAG between a destroyed instance and the next one, so typed
     * values are not lost on recreation.
     */
    private StateSaver<AuthUserVerificationControllerOperations<AuthUserVerificationViewOperations>> stateSaver;

    //views
    private ActivityAuthUserVerificationBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getToolbarTitle is protected, so a subclass can change the title without touching
        // onCreate.
        setToolbarTitle(getToolbarTitle());

        stateSaver = new StateSaver<>(getSupportFragmentManager());
        // A controller stored by an earlier instance is reused first. Only when none is stored is
        // a new one built from the intent's QR text.
        if (controller == null) {
            controller = stateSaver.get(TAG);
            if (controller == null) {
                controller = new AuthUserVerificationController<>(getIntent().getStringExtra(EXTRA_QR_DATA));
            }
        }
        // Must run while binding exists, because the controller writes into the views at once. It
        // also runs before bindViews adds the text watchers, so the prefilled text does not echo
        // back into the controller's setters.
        controller.onTakeView(this, savedInstanceState != null);
        bindViews();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public View getLayoutView() {
        // The binding field created here is used by every view method below.
        binding = ActivityAuthUserVerificationBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stored before the reference is dropped. Once the field is null, the
        // null-guarded text watchers stop forwarding text.
        stateSaver.put(TAG, controller);
        controller = null;
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open month panel and only otherwise leaves the screen.
        if (binding.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            finish();
        }
    }

    //view methods
    @Override
    public void showVerificationData(VerificationData verificationData) {
        // An account is written only when the data holds a non-empty one, so an empty value never
        // clears the field.
        if (!TextUtils.isEmpty(verificationData.getAccountNumber())) {
            binding.account.setText(verificationData.getAccountNumber());
        }
        if (verificationData.getUtilitiesBalance() != null) {
            // The balance is kept in hundredths and shown without its sign. For example, -12345
            // becomes 123.45 and is formatted with the "0.00" pattern.
            double sum = Math.abs(verificationData.getUtilitiesBalance()) / 100.0;
            binding.sum.setText(StringsHelper.getFormattedPrice(sum, "0.00", true));
        }
    }

    @Override
    public void closeWithSuccess() {
        // Success reports RESULT_OK. The skip button finishes without calling setResult.
        setResult(RESULT_OK);
        finish();
    }

    protected String getToolbarTitle() {
        return getString(R.string.auth_user_verification_title);
    }

    //my methods
    private void bindViews() {
        // The panel stays hidden until the period field is tapped. Any change of its state hides
        // the keyboard.
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        binding.slidingLayout.setChangeStateListener(state -> InputsHelper.hideKeyboard(this));
        binding.period.setOnClickListener(v -> showDatePicker());

        // onTakeView has already run updateErrorFields, which made this row visible, so hiding it
        // here means the status shows only after a later update.
        binding.statusParent.setVisibility(View.GONE);
        // On focus, the formatted sum is replaced by its raw number, and that setText also feeds
        // setSum through the watcher. The text is set before the decimal filter is added, so the
        // filter limits only later typing. Losing focus removes all filters and revalidates.
        binding.sum.setOnFocusChangeListener((view, hasFocus) -> {
            onFocusChange(hasFocus);
            if (hasFocus) {
                binding.sum.setText(getRawSum());
                binding.sum.setFilters(new InputFilter[]{new InputsHelper.DecimalDigitsInputFilter(6, 2)});
            } else {
                binding.sum.setFilters(new InputFilter[]{});
            }
        });
        binding.account.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guarded because onDestroy nulls the controller while the views can still fire
                // text events.
                if (controller != null) {
                    controller.setAccount(s.toString());
                }
            }
        });
        binding.sum.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    // The sum is normalised by getRawSum before the controller parses it.
                    controller.setSum(getRawSum());
                }
            }
        });
        binding.nextButton.setOnClickListener(view -> controller.nextClicked());
        binding.skipButton.setOnClickListener(view -> finish());
    }

    public void showDatePicker() {
        MonthPickerBottomFragment monthPickerBottomFragment = new MonthPickerBottomFragment();
        Calendar calendar = Calendar.getInstance();
        // The picker's earliest month is three months before today.
        calendar.add(Calendar.MONTH, -3);
        monthPickerBottomFragment.setMinDate(calendar.getTime());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace keeps a single picker in the container across repeated taps. commitNow attaches
        // it at once, before the panel is set up and expanded.
        transaction.replace(R.id.sliding_parent, monthPickerBottomFragment);
        transaction.commitNow();
        binding.slidingLayout.setEnabled(true);
        binding.slidingLayout.setDragView(findViewById(R.id.drag_panel));
        binding.slidingLayout.setScrollableView(findViewById(R.id.scroll));
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void showReceiptPeriod(Date receiptPeriod, boolean isReceiptPeriodValid) {
        // The controller decides validity. An invalid period turns the hint to the alert colour.
        binding.period.setText(DatesHelper.getFormattedMonthWithYear(receiptPeriod));
        binding.periodHint.setTextColor(isReceiptPeriodValid
                ? ContextCompat.getColor(App.getContext(), R.color.on_bkg_additional_forced)
                : ContextCompat.getColor(App.getContext(), R.color.alert_main));
    }

    @Override
    public void onMonthClicked(Date month) {
        // The controller stores the month and calls back showReceiptPeriod and the status update.
        // Then the panel closes.
        controller.setReceiptPeriod(month);
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public void setNextButtonEnabled(boolean isEnabled) {
        binding.nextButton.setEnabled(isEnabled);
    }

    @Override
    public void showFormFillingStatus(boolean isOk, int statusText) {
        binding.statusParent.setVisibility(View.VISIBLE);
        // isOk selects both the icon and its tint. statusText is a string resource id, not text.
        binding.statusIcon.setImageResource(isOk ? R.drawable.ic_check : R.drawable.ic_alert);
        binding.statusIcon.setColorFilter(ContextCompat.getColor(App.getContext(),
                isOk ? R.color.on_bkg_main_basic : R.color.alert_main), PorterDuff.Mode.SRC_ATOP);
        binding.status.setText(statusText);
    }

    @Override
    public void updateErrorFields() {
        // Each field shows its message only while empty. setErrorEnabled(false) removes both the
        // message and the space the error area takes.
        if (TextUtils.isEmpty(binding.sum.getText())) {
            binding.sumLayout.setError(getString(R.string.user_verification_sum_hint));
        } else {
            binding.sumLayout.setErrorEnabled(false);
        }

        if (TextUtils.isEmpty(binding.account.getText())) {
            binding.accountLayout.setError(getString(R.string.user_verification_account_warning));
        } else {
            binding.accountLayout.setErrorEnabled(false);
        }
    }

    //helpers
    private String getRawSum() {
        // Commas become dots before every other non-digit is stripped, so a comma decimal
        // survives: "1 234,50" gives "1234.50". Text with two separators such as "1,2,3" gives
        // "1.2.3", which the controller's parse rejects and counts as 0.
        return binding.sum.getText().toString()
                .replaceAll(",", ".")
                .replaceAll("[^\\d.]", "");
    }

    private void onFocusChange(boolean hasFocus) {
        // The form is revalidated only when focus leaves the sum field.
        if (!hasFocus) {
            controller.updateErrorFields();
        }
    }
}
