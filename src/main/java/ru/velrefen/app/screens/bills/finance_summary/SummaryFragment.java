/*
 * Renders the addresses tab from the controller's callbacks as a list of addresses with debts, an
 * empty state, or a verification prompt. BillsTabFragment calls setInfo before the view exists,
 * and the navigation bundle waits in the arguments until onCreateViewCustom hands it to a new
 * controller and removes it. Taps from the list holders go to the controller. It answers with
 * calls that open the payment or delivery sheet in the sliding panel, a receipt PDF, the receipts
 * list or a payments screen. A successful payment or verification reloads the data.
 */
package ru.velrefen.app.screens.bills.finance_summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens.bills.BillsTabFragment;
import ru.velrefen.app.screens.bills.finance_summary.adapter.SummaryAdapter;
import ru.velrefen.app.screens.bills.finance_summary.bottom_delivery_settings.DeliverySettingsBottomFragment;
import ru.velrefen.app.screens.bills.receipts.ReceiptTabFragment;
import ru.velrefen.app.screens.bills.receipts.payment.RepairPaymentsActivity;
import ru.velrefen.app.screens.payment.AdditionalServicesDialog;
import ru.velrefen.app.screens.payment.bottom.PaymentBottomFragment;
import ru.velrefen.app.screens.payment.utilities.UtilitiesPaymentsActivity;
import ru.velrefen.app.screens.pdf_viewer.PdfViewerActivity;
import ru.velrefen.app.screens.summary.SummarySettingsEmailFragment;
import ru.velrefen.app.screens.verification.AuthUserVerificationActivity;
import ru.velrefen.app.widgets.ActiveSlidingUpPanel;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.HashAttachment;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.InputsHelper;

/**
 * The "Addresses" tab of the finance section: debts and pay buttons per address, receipts, the
 * receipt delivery settings, and the payment sheet in a sliding panel.
 */
public class SummaryFragment extends AppFragment implements SummaryViewOperations,
        BillsTabFragment.ScreenWithNavigationBundle, PaymentBottomFragment.PaymentStateListener,
        SummarySettingsEmailFragment.OnUpdateDataScreen {

    /**
     * Argument keys under which setInfo keeps its values until the view is built.
     */
    private static final String ARG_NAVIGATION_BUNDLE = "SummaryFragment.ARG_NAVIGATION_BUNDLE";
    private static final String ARG_IS_DEBTOR = "SummaryFragment.ARG_IS_DEBTOR";
    /**
     * Request codes for the payments screens and the verification screen, checked in
     * onActivityResult.
     */
    private static final int REQUEST_PAYMENTS_SCREEN = 1230;
    private static final int REQUEST_VERIFICATION = 1231;
    /**
     * Result codes compared against both activity results and the sheet's onPaymentResult. Success
     * or cancel closes the panel, and only success reloads.
     */
    private static final int RESULT_PAYMENT_SUCCEEDED = 1213;
    private static final int RESULT_PAYMENT_CANCELED = 1215;
    /**
     * Number of months the receipt period picker offers, counting back from the current month.
     */
    private static final int RECEIPT_MONTHS = 24;

    private SummaryController<SummaryViewOperations> controller;
    private SummaryAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActiveSlidingUpPanel slidingLayout;
    private View progress;
    private View layoutDebt;
    private TextView emptyView;
    private View verificationView;
    private TextView verificationText;
    private View verificationButton;
    /**
     * Set by setIntegrationSettings and applied to each adapter built in showAddresses, so they
     * take effect only for lists shown after they arrive.
     */
    private boolean isAccountSystemIntegrationEnable;
    private boolean isNonDefaultConfigurationForReceipts;

    @Override
    public void setInfo(Bundle navigationBundle, boolean isDebtor, ConfigurationItem baseConfigurationItem) {
        // Existing arguments are reused so other values stay. setArguments is allowed here because
        // the tab adapter calls this right after creating the fragment, before it is added.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putBundle(ARG_NAVIGATION_BUNDLE, navigationBundle);
        args.putBoolean(ARG_IS_DEBTOR, isDebtor);
        setArguments(args);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_summary;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        progress = view.findViewById(R.id.progress);
        layoutDebt = view.findViewById(R.id.ldedt);
        emptyView = view.findViewById(R.id.summary_empty);
        verificationView = view.findViewById(R.id.summary_verification);
        verificationText = view.findViewById(R.id.summary_verification_text);
        verificationButton = view.findViewById(R.id.summary_verification_button);
        // A successful verification comes back through onActivityResult with RESULT_OK, which
        // reloads the list.
        verificationButton.setOnClickListener(v -> startActivityForResult(
                new Intent(requireContext(), AuthUserVerificationActivity.class), REQUEST_VERIFICATION));

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh reloads through the controller, and hideLoading stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        slidingLayout = view.findViewById(R.id.sliding_layout);
        // The panel starts hidden, and showInPanel enables and expands it.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // Every panel state change hides the keyboard, so a field in a closed sheet does not keep
        // it open.
        slidingLayout.setChangeStateListener(state -> InputsHelper.hideKeyboard(requireActivity()));

        // The controller is kept across view rebuilds and dropped only in onDestroy, so a rebuilt
        // view attaches to the same state.
        if (controller == null) {
            controller = new SummaryController<>();
            // A push or deep link may ask to open the receipts of one address; only the first
            // load after the tab is created follows it.
            Bundle navigationBundle = getArguments() == null ? null : getArguments().getBundle(ARG_NAVIGATION_BUNDLE);
            controller.setNavigationBundle(navigationBundle);
            // Removing the key keeps a fragment recreated from these arguments from following the
            // link again.
            if (getArguments() != null) getArguments().remove(ARG_NAVIGATION_BUNDLE);
        }
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controller != null) controller.onLossView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks still pending after this point, such as the delayed reload, see null and do
        // nothing.
        controller = null;
    }

    private void refreshData() {
        // Null-checked because a reload can be asked for after onDestroy, from a delayed callback
        // or a late result.
        if (controller != null) controller.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful payment or verification reloads; every other pair goes to the default
        // handling.
        if (requestCode == REQUEST_PAYMENTS_SCREEN && resultCode == RESULT_PAYMENT_SUCCEEDED) {
            refreshData();
        } else if (requestCode == REQUEST_VERIFICATION && resultCode == Activity.RESULT_OK) {
            refreshData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showMessageForDebtor() {
        // Nothing in this fragment hides this block again once it is shown.
        layoutDebt.setVisibility(View.VISIBLE);
    }

    @Override
    public void setIntegrationSettings(boolean isAccountSystemIntegrationEnable, boolean isNonDefaultConfigurationForReceipts) {
        this.isAccountSystemIntegrationEnable = isAccountSystemIntegrationEnable;
        this.isNonDefaultConfigurationForReceipts = isNonDefaultConfigurationForReceipts;
    }

    @Override
    public void showAddresses(List<Object> items) {
        emptyView.setVisibility(View.GONE);
        verificationView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // The holders read these settings when they are created, so a new adapter is made for
        // every list.
        adapter = new SummaryAdapter(getLayoutInflater(), controller != null && controller.isDebtor(),
                (type, status) -> controller.onBulkPay(status, type),
                new DebtActionListener(),
                new AddressClickListener(),
                (type, status) -> controller.onBulkPay(status, type));
        // Both bulk-pay callbacks above reach controller.onBulkPay with the holder's arguments
        // swapped into its order. The debtor flag is read from the controller when the adapter is
        // made.
        adapter.setNonDefaultConfigurationForReceipts(isNonDefaultConfigurationForReceipts);
        adapter.setAccountSystemIntegrationEnable(isAccountSystemIntegrationEnable);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showEmptyScreen() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        verificationView.setVisibility(View.GONE);
        // The adapter exists only after a first list. Before that, the empty view alone marks the
        // state.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVerificationScreen(boolean isAutoVerificationEnabled) {
        swipeRefreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        verificationView.setVisibility(View.VISIBLE);
        // Without automatic verification the managing company confirms the user itself.
        verificationText.setText(isAutoVerificationEnabled
                ? R.string.summary_verification_auto
                : R.string.summary_verification_wait);
        verificationButton.setVisibility(isAutoVerificationEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
        // Also stops the pull-to-refresh spinner, so one call ends either kind of loading.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void openBulkPaymentDetails(PaymentInfo paymentInfo, PaymentTerminalCommission paymentTerminalCommission) {
        // A bulk payment carries a terminal commission but no single address or auto-payment; a
        // single payment is the reverse.
        openPaymentDetails(paymentInfo, null, null, paymentTerminalCommission, true);
    }

    @Override
    public void openSinglePaymentDetails(PaymentInfo paymentInfo, AutoPayment autoPayment, ConfigurationItem configurationItem) {
        openPaymentDetails(paymentInfo, autoPayment, configurationItem, null, false);
    }

    /**
     * common is true only on the bulk path.
     */
    private void openPaymentDetails(PaymentInfo paymentInfo, AutoPayment autoPayment, ConfigurationItem item,
                                    PaymentTerminalCommission commission, boolean common) {
        PaymentBottomFragment fragment = new PaymentBottomFragment();
        fragment.setPaymentBaseInfo(paymentInfo);
        fragment.setAutoPayment(autoPayment);
        fragment.setConfigurationItem(item);
        fragment.setPaymentTerminalCommission(commission);
        fragment.setArgCommon(common);
        showInPanel(fragment, "PAYMENT_BOTTOM_TAG");
    }

    /**
     * Puts the sheet into the sliding panel and opens it. commitNow makes the sheet's views exist
     * before the panel looks its drag and scroll views up.
     */
    private void showInPanel(Fragment fragment, String tag) {
        // Both sheets share this container, so opening one replaces whichever was there.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.sliding_parent, fragment, tag)
                .commitNow();
        slidingLayout.setEnabled(true);
        // Looked up in the whole fragment view. A sheet without these views leaves the panel's
        // earlier drag and scroll views in place.
        View dragView = requireView().findViewById(R.id.drag_panel);
        if (dragView != null) slidingLayout.setDragView(dragView);
        View scrollView = requireView().findViewById(R.id.scroll);
        if (scrollView != null) slidingLayout.setScrollableView(scrollView);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void onPaymentResult(int resultCode) {
        // Example: success hides the panel, shows progress and reloads after 1500 ms. Cancel only
        // hides the panel, and any other code leaves the sheet open.
        if (resultCode == RESULT_PAYMENT_SUCCEEDED || resultCode == RESULT_PAYMENT_CANCELED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        if (resultCode == RESULT_PAYMENT_SUCCEEDED) {
            showLoading();
            // The server needs a moment to take the payment into the balances.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The fragment may be destroyed during the delay. onDestroy nulls the controller,
                // so the reload and the fast-request service list load are skipped then.
                if (controller != null) {
                    refreshData();
                    controller.loadAvailableFastRequestServiceList();
                }
            }, 1500);
        }
    }

    @Override
    public void onPaymentGooglePayResult(int resultCode) {
        // The sheet sends the Google Pay token itself and shows the outcome.
    }

    @Override
    public void updateDataScreen() {
        // Called from the email settings screen; the panel is closed and the list reloaded.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        refreshData();
    }

    @Override
    public void showAdditionalServices(List<Service> services) {
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        AdditionalServicesDialog.open(getChildFragmentManager(), services);
    }

    @Override
    public void showDatePicker() {
        List<Date> months = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // LLLL gives the stand-alone month name, the form used in a title, in Russian whatever the
        // device language.
        SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", new Locale("ru"));
        Calendar month = Calendar.getInstance();
        // Each entry is the first of its month. Example: on 15 March the list runs from 1 March
        // back through 1 February to 1 April two years earlier, 24 entries in all.
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < RECEIPT_MONTHS; i++) {
            months.add(month.getTime());
            titles.add(format.format(month.getTime()));
            month.add(Calendar.MONTH, -1);
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.summary_receipt_period_title)
                .setItems(titles.toArray(new String[0]), (dialog, which) -> {
                    // which is the tapped row, and it is the same index in months.
                    if (controller != null) controller.loadReceiptForPeriod(months.get(which));
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showReceipt(PersonalAccountReceipt receipt) {
        HashAttachment file = receipt.getReceiptFile();
        // A receipt without a file opens nothing.
        if (file != null) {
            PdfViewerActivity.open(requireContext(), file.getOriginUrl(), file.getName());
        }
    }

    @Override
    public void openReceiptsListScreen(ConfigurationItem configurationItem, PaymentInfo.Type type) {
        Bundle args = new Bundle();
        args.putParcelable(ReceiptTabFragment.ARG_CONFIGURATION_ITEM, configurationItem);
        // The payment type is passed as the name of its enum constant.
        args.putString(ReceiptTabFragment.PAYMENT_TYPE, type.name());
        ReceiptTabFragment fragment = new ReceiptTabFragment();
        fragment.setArguments(args);
        // Pushed over the finance section in the main activity's screen container, so Back
        // returns to the addresses.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, "RECEIPTS")
                .addToBackStack("RECEIPTS")
                .commit();
    }

    private void openPaymentsScreen(ConfigurationItem configurationItem, PaymentInfo.Type type, String paymentSystem) {
        // REPAIR opens the repair payments screen and every other type opens the utilities screen.
        // Both report back to onActivityResult under REQUEST_PAYMENTS_SCREEN.
        boolean isDebtor = controller != null && controller.isDebtor();
        if (type == PaymentInfo.Type.REPAIR) {
            RepairPaymentsActivity.open(this, configurationItem, isDebtor, paymentSystem, REQUEST_PAYMENTS_SCREEN);
        } else {
            UtilitiesPaymentsActivity.open(this, configurationItem, isDebtor, paymentSystem, REQUEST_PAYMENTS_SCREEN);
        }
    }

    /**
     * Forwards pay, receipt and auto-payment taps from debt rows to the controller, and ignores
     * them once the controller is gone.
     */
    private class DebtActionListener implements ru.velrefen.app.screens.bills.finance_summary.adapter.SummaryDebtViewHolder.OnActionListener {
        @Override
        public void onPayClickListener(ConfigurationItem configurationItem, PaymentInfo.Type paymentType) {
            if (controller != null) controller.onSinglePay(configurationItem, paymentType);
        }

        @Override
        public void onReceiptClickListener(ConfigurationItem configurationItem, PaymentInfo.Type paymentType) {
            if (controller != null) controller.showConfigurationItemReceipts(configurationItem, paymentType);
        }

        @Override
        public void onAutoPaymentInfoClickListener(ConfigurationItem configurationItem, PaymentInfo.Type paymentType) {
            if (controller == null) return;
            // The payment system decides whether the auto-payment row is offered on that screen.
            controller.getPaymentSystem(paymentType, configurationItem.getId(),
                    paymentSystem -> openPaymentsScreen(configurationItem, paymentType, paymentSystem));
        }
    }

    /**
     * Handles the settings and resend-email taps on address rows.
     */
    private class AddressClickListener implements ru.velrefen.app.screens.bills.finance_summary.adapter.SummaryAddressViewHolder.OnSummaryAddressClickListener {
        @Override
        public void onSettingsClicked(@NonNull PersonalAccount personalAccount) {
            // The delivery sheet takes the address that holds this personal account.
            for (Object item : adapter.getItems()) {
                // The adapter holds several kinds of item. Only addresses with a personal account
                // of the same id match, and the first match opens. No match opens nothing.
                if (item instanceof ConfigurationItem && ((ConfigurationItem) item).getPersonalAccount() != null
                        && ((ConfigurationItem) item).getPersonalAccount().getId() == personalAccount.getId()) {
                    showInPanel(DeliverySettingsBottomFragment.getInstance((ConfigurationItem) item), "SETTINGS_BOTTOM_TAG");
                    return;
                }
            }
        }

        @Override
        public void onResendEmailClicked(@NonNull PersonalAccount personalAccount) {
            if (controller != null) controller.resendEmailForReceipts(personalAccount);
        }
    }
}
