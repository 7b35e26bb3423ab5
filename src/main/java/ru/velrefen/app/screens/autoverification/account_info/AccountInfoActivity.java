/*
 * Form screen where the user enters an account number, a payment sum and a receipt month. The
 * controller outlives recreation through StateSaver under TAG: onDestroy stores it, and onCreate
 * takes it back or builds a new one from the intent extras before onTakeView. Text watchers and
 * the next button push the account and the sum, converted to hundredths, into the controller,
 * which calls back through the view operations to show status, errors, pickers or the next screen.
 * The month picker and the account list are shown as fragments in a sliding-up panel that Back
 * hides first.
 */
package ru.velrefen.app.screens.autoverification.account_info;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog;
import ru.velrefen.app.screens.autoverification.accounts.AisAccountsBottomFragment;
import ru.velrefen.app.screens.autoverification.tenant_info.TenantInfoActivity;
import ru.velrefen.app.screens.bottom_month_picker.MonthPickerBottomFragment;
import ru.velrefen.app.screens.login.add_address_request_form.AddAddressRequestFormActivity;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.databinding.ActivityAccountInfoBinding;
import ru.velrefen.domain.models.AisAccount;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.InputsHelper;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.modern.helpers.DatesHelper;

public class AccountInfoActivity extends AppActivity implements AccountInfoViewOperations, YesNoExtendedDialog.ActionListener,
        MonthPickerBottomFragment.OnMonthClickListener, AisAccountsBottomFragment.AccountSelectedListener {

    public static final String TAG = AccountInfoActivity.class.getName();

    public static final String EXTRA_REGISTRATION_DATA = "AccountInfoActivity.EXTRA_REGISTRATION_DATA";
    public static final String EXTRA_IS_LS_DEFINE_API_URI = "AccountInfoActivity.EXTRA_IS_LS_DEFINE_API_URI";
    /**
     * This is set to null in onDestroy; callbacks that can fire afterwards check for null first.
     */
    private AccountInfoControllerOperations<AccountInfoViewOperations> controller;
    private StateSaver<AccountInfoControllerOperations<AccountInfoViewOperations>> stateSaver;
    private ActivityAccountInfoBinding binding;

    /**
     * The flag is read back with getBooleanExtra, which defaults to false.
     */
    public static void open(Context context, RegistrationData registrationData, Boolean isLsDefineEnabled) {
        Intent intent = new Intent(context, AccountInfoActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        intent.putExtra(EXTRA_IS_LS_DEFINE_API_URI, isLsDefineEnabled);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getToolbarTitle());
        bindViews();
        stateSaver = new StateSaver<>(getSupportFragmentManager());
        // The controller is taken from StateSaver first, so a recreated activity keeps the same
        // controller and its entered data.
        if (controller == null) {
            controller = stateSaver.get(TAG);
            if (controller == null) {
                controller = new AccountInfoController<>(
                        getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA),
                        getIntent().getBooleanExtra(EXTRA_IS_LS_DEFINE_API_URI, false)
                );
            }
        }
        // hasState is true only when the activity is recreated from a saved state.
        controller.onTakeView(this, savedInstanceState != null);
        // This reports a screen view with a fixed screen name.
        AnalyticsHelper.sendScreenEvent("\u0410\u0432\u0442\u043e\u0432\u0435\u0440\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044f: \u0432\u0432\u043e\u0434 \u043b/\u0441 \u0438 \u0441\u0443\u043c\u043c\u044b");
    }

    @Override
    public View getLayoutView() {
        // binding is assigned only here, and bindViews and every view callback read it.
        binding = ActivityAccountInfoBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stored after super.onDestroy and then dropped, so watchers firing
        // during teardown skip it.
        stateSaver.put(TAG, controller);
        controller = null;
    }

    @Override
    public void onBackPressed() {
        // An expanded picker panel is hidden by Back; only when it isn't expanded does Back finish
        // the screen.
        if (binding.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        else
            finish();
    }

    @Override
    public void showRegistrationData(RegistrationData data) {
        if (!TextUtils.isEmpty(data.getManualAccountNumber())) {
            binding.account.setText(data.getManualAccountNumber());
        }
        if (data.getSum() != null) {
            // The sum is kept in hundredths, so 123450 is shown as 1234.50 using the "0.00"
            // pattern.
            binding.sum.setText(StringsHelper.getFormattedPrice(data.getSum() / 100.0, "0.00", false));
        }
    }

    @Override
    public void showReceiptPeriod(Date date, boolean periodValid) {
        binding.period.setText(DatesHelper.getFormattedMonthWithYear(date));
        // The period hint turns to the alert colour when the controller reports the period as
        // invalid.
        binding.periodHint.setTextColor(periodValid ? ContextCompat.getColor(App.getContext(), R.color.on_bkg_additional_forced)
                : ContextCompat.getColor(App.getContext(), R.color.alert_main));
    }

    @Override
    public void showAddAddressRequestForm(RegistrationData registrationData) {
        AddAddressRequestFormActivity.open(this, registrationData);
    }

    @Override
    public void showRegistrationError(String errorMessage) {
        // When the flavour_moe string equals this fixed flavour name, a fixed message replaces the
        // one the controller passed.
        showIconMessage(getString(R.string.flavour_moe).equals("CityBusiness") ? "\"Вы ввели неправильный номер лицевого счёта или сумму платежа.\n" +
                "Пожалуйста, введите правильные данные и попробуйте ещё раз." : errorMessage);
    }

    @Override
    public void showSumWasWrong() {
        showSumIsWrong();
        // The skip button stays hidden until the sum has been rejected; it lets the user skip
        // through the controller.
        binding.skipButton.setVisibility(View.VISIBLE);
        binding.skipButton.setOnClickListener(v -> controller.skipClicked());
        showFormFillingStatus(false, R.string.qr_sum_error);
    }

    @Override
    public void showAccounts(List<AisAccount> aisAccounts) {
        AisAccountsBottomFragment bottomFragment = new AisAccountsBottomFragment();
        bottomFragment.setInfo(aisAccounts);
        setupSlidingLayout(bottomFragment);
    }

    @Override
    public void showDatePicker() {
        MonthPickerBottomFragment monthPicker = new MonthPickerBottomFragment();
        Calendar calendar = Calendar.getInstance();
        // The earliest month offered is three months before now, so from June the picker starts at
        // March.
        calendar.add(Calendar.MONTH, -3);
        monthPicker.setMinDate(calendar.getTime());
        setupSlidingLayout(monthPicker);
    }

    @Override
    public void showTenantInfoForm(RegistrationData registrationData) {
        TenantInfoActivity.open(this, registrationData);
    }

    protected String getToolbarTitle() {
        return getString(R.string.registration);
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void showNoSumWarning() {
        // Request code 1231 links this dialog to the handlers below, which ignore any other code.
        YesNoExtendedDialog.open(
                getSupportFragmentManager(),
                R.drawable.ic_no_bills,
                getString(R.string.no_sum_title),
                getString(R.string.no_sum_subtitle),
                getString(R.string.no_sum_confirm_button),
                getString(R.string.no_sum_decline_button),
                1231
        );
    }

    @Override
    public void onYesClicked(int requestCode) {
        if (requestCode == 1231) {
            // Posting the focus request lets it run after the dialog has finished handling the
            // click.
            binding.sum.post(() -> binding.sum.requestFocus());
        }
    }

    @Override
    public void onNoClicked(int requestCode) {
        if (requestCode == 1231) {
            controller.skipSum();
        }
    }

    private void bindViews() {
        binding.period.setOnClickListener(v -> showDatePicker());

        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // Any change of the panel state hides the soft keyboard.
        binding.slidingLayout.setChangeStateListener(state -> InputsHelper.hideKeyboard(this));
        binding.statusParent.setVisibility(View.GONE);
        binding.sum.setOnFocusChangeListener((v, hasFocus) -> {
            onFocusChange(hasFocus);
            if (hasFocus) {
                // While focused, the field shows the raw number and input goes through
                // DecimalDigitsInputFilter(6, 2); the filter is removed when focus leaves.
                binding.sum.setText(getRawSum());
                binding.sum.setFilters(new InputFilter[]{new InputsHelper.DecimalDigitsInputFilter(6, 2)});
            } else {
                binding.sum.setFilters(new InputFilter[]{});
            }
        });
        binding.account.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setAccount(s.toString());
                }
            }
        });
        binding.sum.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (controller != null) {
                    controller.setSum(getSum());
                }
            }
        });
        binding.nextButton.setOnClickListener(v -> {
            // The latest text is pushed again right before nextClicked, so the controller does not
            // depend on the watchers having run.
            controller.setAccount(binding.account.getText().toString());
            controller.setSum(getSum());
            controller.nextClicked();
        });
        binding.skipButton.setVisibility(View.GONE);
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        binding.nextButton.setEnabled(enabled);
    }

    @Override
    public void onAccountSelected(AisAccount aisAccount) {
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        controller.setAisAccount(aisAccount);
    }

    @Override
    public void declineSelectedAccount() {
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // A null account tells the controller that no suggested account was chosen.
        controller.setAisAccount(null);
    }

    @Override
    public void showFormFillingStatus(boolean isSuccess, int stringResource) {
        binding.statusParent.setVisibility(View.VISIBLE);
        binding.statusIcon.setImageResource(isSuccess ? R.drawable.ic_check : R.drawable.ic_alert);
        // The icon gets the main colour on success and the alert colour on failure.
        binding.statusIcon.setColorFilter(ContextCompat.getColor(App.getContext(), isSuccess ? R.color.on_bkg_main_forced : R.color.alert_main), PorterDuff.Mode.SRC_ATOP);
        binding.status.setText(stringResource);
    }

    @Override
    public void updateErrorFields() {
        // An empty account shows a warning; any text clears the error.
        if (TextUtils.isEmpty(binding.account.getText())) {
            binding.accountLayout.setError(getString(R.string.user_verification_account_warning));
        } else {
            binding.accountLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void onMonthClicked(Date date) {
        controller.setReceiptPeriod(date);
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private void showSumIsWrong() {
        binding.sumLayout.setError(getString(R.string.user_verification_sum_hint));
        binding.sumHint.setVisibility(View.GONE);
    }

    private Long getSum() {
        String rawSum = getRawSum();
        // Kopecks; 0 for empty input or for text Double.parseDouble rejects. For example,
        // "1 234,50" gives raw "1234.50", which gives 123450.
        long sum = 0;
        if (!TextUtils.isEmpty(rawSum)) {
            try {
                sum = Math.round(Double.parseDouble(rawSum) * 100);
            } catch (NumberFormatException ignored) {
            }
        }
        return sum;
    }

    private String getRawSum() {
        // Commas become dots and everything but digits and dots is dropped, so "1 234,50" becomes
        // "1234.50"; text with two dots then fails parsing in getSum.
        return binding.sum.getText().toString()
                .replaceAll(",", ".")
                .replaceAll("[^\\d.]", "");
    }

    private void onFocusChange(boolean hasFocus) {
        // Error fields are refreshed only when the sum field loses focus.
        if (!hasFocus)
            controller.updateErrorFields();
    }

    private void setupSlidingLayout(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sliding_parent, fragment);
        // commitNow makes the fragment's views exist at once, since drag_panel and scroll are
        // looked up right after; replace keeps a single fragment in the panel.
        fragmentTransaction.commitNow();
        binding.slidingLayout.setEnabled(true);
        binding.slidingLayout.setDragView(findViewById(R.id.drag_panel));
        binding.slidingLayout.setScrollableView(findViewById(R.id.scroll));
        // The panel is expanded last, after the fragment and its drag and scroll views are in
        // place.
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
