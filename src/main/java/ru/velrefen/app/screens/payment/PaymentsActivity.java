/*
 * Payments screen that subclasses complete by supplying a controller through getController; the
 * controller loads data and calls back the view methods here. The main list shows paginated
 * payments through Paginate, while a sliding bottom panel has three tabs (details, tariffs,
 * payments), each with its own adapter in one shared recycler view. The same panel also hosts
 * fragments for paying, auto-payment settings and auto-payment email, and Google Pay results are
 * routed back to the payment fragment. Tab selection state doubles as a guard so that tapping an
 * already selected tab does nothing.
 */
package ru.velrefen.app.screens.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.paginate.Paginate;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog;
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedWarningDialog;
import ru.velrefen.app.screens.bottom_autopayment.BottomAutoPaymentFragment;
import ru.velrefen.app.screens.bottom_email_autopayment.BottomEmailAutoPaymentFragment;
import ru.velrefen.app.screens.payment.bottom.PaymentBottomFragment;
import ru.velrefen.app.screens.payment.tariff.PaymentsTariffInfoActivity;
import ru.velrefen.app.screens.payment.viewholder.AutoPaymentOffViewHolder;
import ru.velrefen.app.screens.payment.viewholder.CalculateTariffViewHolder;
import ru.velrefen.app.widgets.ActiveSlidingUpPanel;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DetailPayment;
import ru.velrefen.domain.models.Payment;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.Properties;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.Tariff;
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo;
import ru.velrefen.domain.models.adapter_items.CalculateTariffService;
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo;
import ru.velrefen.helpers.InputsHelper;
import ru.velrefen.helpers.ScreensHelper;
import ru.velrefen.helpers.TariffsHelper;

public abstract class PaymentsActivity extends AppActivity implements PaymentsViewOperations,
        YesNoExtendedDialog.ActionListener, PaymentBottomFragment.PaymentStateListener,
        CalculateTariffViewHolder.OnDescriptionClickListener, BottomEmailAutoPaymentFragment.OnSaveAutoPaymentEmailListener,
        BottomAutoPaymentFragment.OnSaveAutoPaymentListener {

    /**
     * Passed to Paginate as the loading trigger threshold, so loadNextPage is asked for once the
     * list is scrolled to within 5 items of its end.
     */
    public static final int LOADING_THRESHOLD = 5;

    public static final String ARG_CONFIGURATION_ITEM = "ReceiptsActivity.ARG_CONFIGURATION_ITEM";

    public static final String ARG_PAYMENT_TYPE = "ARG_PAYMENT_TYPE";
    public static final String PAYMENT_SYSTEM = "PaymentSystem";
    public static final String IS_DEBTOR_ARG = "IsDebtor";
    /**
     * Null before onCreate and again after onDestroy; delayed work must check it before use.
     */
    protected PaymentsControllerOperations<PaymentsViewOperations> controller;

    private RecyclerView recyclerView;
    private Paginate paginate;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Adapter of the main, paginated list; paymentsAdapter is a second instance of the same class
     * for the bottom payments tab.
     */
    private PaymentsAdapter adapter;
    private ActiveSlidingUpPanel slidingLayout;
    private TextView btnDetail;
    private TextView btnTariff;
    private TextView btnPayment;
    private RecyclerView bottomRecyclerView;
    private DetailsAdapter detailsAdapter;
    private TariffAdapter tariffAdapter;
    private PaymentsAdapter paymentsAdapter;
    private View layoutDebt;

    protected abstract PaymentsControllerOperations<PaymentsViewOperations> getController(ConfigurationItem configurationItem);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created and given the view before any view field below is looked up.
        initController(savedInstanceState);
        setToolbarTitle(getString(R.string.summary_screen_payments_title));
        layoutDebt = findViewById(R.id.ldedt);
        initRecyclerView();
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingLayout.setChangeStateListener(panelState -> InputsHelper.hideKeyboard(PaymentsActivity.this));
        btnDetail = findViewById(R.id.btnDetail);
        btnTariff = findViewById(R.id.btnTariff);
        btnPayment = findViewById(R.id.btnPayments);
        bottomRecyclerView = findViewById(R.id.recycler_view_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        bottomRecyclerView.setLayoutManager(layoutManager);
        // setPaymentsAdapter runs last and reads controller.getPaymentsItems, so it needs the
        // controller from initController.
        setPaymentsDetails();

        setPaymentsAdapter();
    }

    private void initController(Bundle savedInstanceState) {
        boolean notAlreadyInited = false;
        // The restored flag is true only when there is saved state and the controller already
        // existed before this call.
        if (controller == null) {
            notAlreadyInited = true;
            Intent intent = getIntent();
            ConfigurationItem configurationItem = intent.getParcelableExtra(ARG_CONFIGURATION_ITEM);
            controller = getController(configurationItem);
        }
        if (!controller.isMoePayment()) {
            // mappingTariffs reads TariffsMapper maps, so they are prepared only when the
            // controller is not in Moe payment mode.
            TariffsMapper.INSTANCE.init();
        }
        controller.onTakeView(this, savedInstanceState != null && !notAlreadyInited);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        recyclerView.setLayoutManager(layoutManager);

        boolean debtor = getIntent().getBooleanExtra(IS_DEBTOR_ARG, false);
        adapter = new PaymentsAdapter(getLayoutInflater(), debtor);
        adapter.setOnPayClickListener(this::onPayClicked);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // A pull to refresh empties both lists before the controller reloads, so stale rows are
        // not shown alongside new ones.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            paymentsAdapter.clear();
            paymentsAdapter.notifyDataSetChanged();
            adapter.clear();
            adapter.notifyDataSetChanged();
            controller.refreshData();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payments;
    }

    @Override
    public void showMessageForDebtor() {
        layoutDebt.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean showBackButton() {
        return true;
    }


    private void setAutoPaymentEmail(Integer autoPaymentID, String email) {
        BottomEmailAutoPaymentFragment newFragment = new BottomEmailAutoPaymentFragment();
        newFragment.setAutoPaymentParams(autoPaymentID, email);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sliding_parent, newFragment);
        // commitNow runs the transaction at once, so the fragment is in place before the panel is
        // set up and expanded.
        transaction.commitNow();
        slidingLayout.setEnabled(true);
        slidingLayout.setDragView(findViewById(R.id.drag_panel));
        slidingLayout.setScrollableView(findViewById(R.id.scroll));
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void checkVisibilityDetails(Properties properties) {
        Boolean accountSystemIntegrationEnable = properties.isAccountSystemIntegrationEnable();
        // Trace: a null flag hides the tab; false makes the first clause true, so the tab is
        // hidden; true makes both clauses false, so it is shown. The tab is therefore visible only
        // when the flag is TRUE.
        if (accountSystemIntegrationEnable == null || (!accountSystemIntegrationEnable && (!controller.isMoe() || !accountSystemIntegrationEnable))) {
            btnDetail.setVisibility(View.GONE);
        } else {
            btnDetail.setVisibility(View.VISIBLE);
            // Outside Moe mode the tab starts selected, so the first tap does nothing.
            btnDetail.setSelected(!controller.isMoe());
            btnDetail.setOnClickListener(v -> {
                if (!btnDetail.isSelected()) {
                    changeSelectedTextView(true, false, false);
                    // The details adapter is created before loadDetailsPayment because
                    // setDetailItems fills detailsAdapter when the controller answers.
                    setDetailsAdapter();
                    controller.loadDetailsPayment();
                    bottomRecyclerView.setAdapter(detailsAdapter);
                }
            });
        }
    }

    @Override
    public void checkVisibilityTariff(Properties properties) {
        // Boolean.TRUE.equals treats a null integration flag as false.
        if (properties.isTariffsEnabled() || (controller.isMoe() && Boolean.TRUE.equals(properties.isAccountSystemIntegrationEnable()))) {
            btnTariff.setVisibility(View.VISIBLE);
            btnTariff.setOnClickListener(v -> {
                // A fresh adapter is created on every tap that selects the tab and before
                // loadTariffs, because setTariffsItems and onTariffClick read tariffAdapter.
                if (!btnTariff.isSelected()) {
                    tariffAdapter = new TariffAdapter(getLayoutInflater());
                    tariffAdapter.setOnArrowClickListener(this::onTariffClick);
                    changeSelectedTextView(false, true, false);
                    bottomRecyclerView.setAdapter(tariffAdapter);
                    controller.loadTariffs();
                }
            });
        } else {
            btnTariff.setVisibility(View.GONE);
        }
    }

    private void onTariffClick(HeadServiceInfo headServiceInfo) {
        // The controller gets the adapter's current item list along with the tapped header.
        controller.oClickTariff(headServiceInfo, tariffAdapter.getItems());
    }

    private void onDescriptionTariffClick(CalculateTariffService calculateTariffService) {
        // The tapped service is not passed on; the info screen opens the same way for any item.
        startActivity(new Intent(this, PaymentsTariffInfoActivity.class));
    }

    private void setPaymentsDetails() {
        btnPayment.setOnClickListener(v -> {
            if (!btnPayment.isSelected()) {
                changeSelectedTextView(false, false, true);
                // The tab is rebuilt from the controller's current payment items on every tap that
                // selects it.
                bottomRecyclerView.setAdapter(paymentsAdapter);
                paymentsAdapter.clear();
                paymentsAdapter.addItems(controller.getPaymentsItems());
                paymentsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setPaymentsAdapter() {
        boolean debtor = getIntent().getBooleanExtra(IS_DEBTOR_ARG, false);
        paymentsAdapter = new PaymentsAdapter(getLayoutInflater(), debtor);
        paymentsAdapter.clear();
        paymentsAdapter.addItems(controller.getPaymentsItems());
        paymentsAdapter.notifyDataSetChanged();
        // Per the listeners registered here, the on-state holder reports false (switch off) and
        // the off-state holder's switch-on reports true.
        paymentsAdapter.setOnStateOnChangeListener(() -> onAutoPaymentSwitched(false));
        paymentsAdapter.setOnStateOffChangeListener(new AutoPaymentOffViewHolder.OnStateChangeListener() {
            @Override
            public void onAutoPaymentSwitchOn() {
                onAutoPaymentSwitched(true);
            }

            @Override
            public void onLicenseClicked(String url) {
                ScreensHelper.openUrlInBrowser(PaymentsActivity.this, url);
            }
        });
        paymentsAdapter.setOnSetEmailListener(this::setAutoPaymentEmail);
        paymentsAdapter.setOnPayClickListener(this::onPayClicked);
        paymentsAdapter.setOnRepeatPaymentClickListener(this::onRepeatPaymentClickListener);
    }

    private void setDetailsAdapter() {
        detailsAdapter = new DetailsAdapter(getLayoutInflater());
        detailsAdapter.setOnArrowClickListener(this::onArrowClickListener);
        detailsAdapter.setOnDescriptionClickListener(this::onDescriptionTariffClick);
        bottomRecyclerView.setAdapter(detailsAdapter);
    }

    /**
     * Every call shown selects exactly one tab, and the click handlers skip a tab that is already
     * selected.
     */
    private void changeSelectedTextView(boolean btnDetailSelected, boolean btnTariffSelected, boolean btnPaymentSelected) {
        btnDetail.setSelected(btnDetailSelected);
        btnTariff.setSelected(btnTariffSelected);
        btnPayment.setSelected(btnPaymentSelected);
    }

    @Override
    public void setDetailItems(DetailPayment detailPayment, List<Object> items) {
        List<Object> list = TariffsHelper.makeDetailsList(this, items, detailPayment);
        // Requires the details tab to have been opened, because detailsAdapter is created only
        // there.
        detailsAdapter.clear();
        detailsAdapter.addItems(list);
        detailsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTariffsItems(List<Tariff> items) {
        List<Object> list = TariffsHelper.makeTariffsLists(this, items);
        // Unlike the overload below, this one has no null check, so it relies on the tariffs tab
        // having created tariffAdapter.
        tariffAdapter.clear();
        tariffAdapter.addItems(list);
        tariffAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTariffsItems(List<Tariff> items, CalculateTariffService calculateTariffService) {
        if (tariffAdapter != null) {
            List<Object> list = TariffsHelper.makeTariffsLists(this, items);
            tariffAdapter.clear();
            tariffAdapter.addItems(list);
            tariffAdapter.notifyDataSetChanged();
            // After filling the tab, the service's parent name is mapped to a tariff group key
            // and, if one is found, the matching header is selected and scrolled to.
            String result = mappingTariffs(calculateTariffService);
            if (result != null) {
                correctTariffItems(result);
            }
        }
    }

    @Override
    public void selectPaymentList() {
        btnPayment.setVisibility(View.VISIBLE);
        // performClick runs the tab handler only if the tab was not yet selected; the selection is
        // then set in either case.
        btnPayment.performClick();
        btnPayment.setSelected(true);
    }

    private void correctTariffItems(String target) {
        for (Object item : tariffAdapter.getItems()) {
            if (item instanceof HeadServiceInfo) {
                HeadServiceInfo service = (HeadServiceInfo) item;
                // Match is a case-insensitive substring test, e.g. a header containing the key in
                // any letter case; every matching header in the list is handled, not just the
                // first.
                if (service.getHeadService().toLowerCase().contains(target.toLowerCase())) {
                    changeSelectedTextView(false, true, false);
                    bottomRecyclerView.setAdapter(tariffAdapter);
                    RecyclerView.SmoothScroller smoothScroller =
                            new LinearSmoothScroller(this) {
                                @Override protected int getVerticalSnapPreference() {
                                    // SNAP_TO_START scrolls so that the matched header ends at the
                                    // top of the panel list.
                                    return LinearSmoothScroller.SNAP_TO_START;
                                }
                            };
                    // indexOf gives the first item equal to the match, which is the scroll target.
                    smoothScroller.setTargetPosition(tariffAdapter.getItems().indexOf(item));
                    RecyclerView.LayoutManager testLayoutManager = Objects.requireNonNull(bottomRecyclerView.getLayoutManager());
                    testLayoutManager.startSmoothScroll(smoothScroller);
                    // The match is then handed to the controller as if the user had tapped that
                    // header.
                    controller.oClickTariff(service, tariffAdapter.getItems());
                }
            }
        }
    }

    private String mappingTariffs(CalculateTariffService service) {
        Map<String, List<String>> maps = TariffsMapper.INSTANCE.getMaps();
        for (Map.Entry<String, List<String>> mapNames : maps.entrySet()) {
            List<String> listNames = mapNames.getValue();
            // The parent name is normalized by removing double quotes, trimming and upper-casing,
            // e.g. a quoted name with a trailing space becomes the bare upper-case name.
            String name = service.getParent().replaceAll("\"", "").trim().toUpperCase();
            if (listNames.contains(name)) {
                // The first group whose name list contains the normalized name wins; with no match
                // the method returns null and no header is selected.
                return mapNames.getKey();
            }
        }

        return null;
    }

    @Override
    public void notifyTariffAdapter(List<Object> tariffs) {
        // Unlike setTariffsItems, this replaces the adapter's items with the controller's list.
        tariffAdapter.setItems(tariffs);
        tariffAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            // The controller loses the view and is dropped, which is why the delayed payment
            // callback checks for null.
            controller.onLossView();
            controller = null;
        }
    }

    @Override
    public void bindPagination() {
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                controller.loadNextPage();
            }

            @Override
            public boolean isLoading() {
                return controller.isPageLoading();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return controller.allPagesLoaded();
            }
        };
        // A loading row is appended while the controller reports a page load in progress.
        paginate = Paginate
                .with(recyclerView, callbacks)
                .setLoadingTriggerThreshold(LOADING_THRESHOLD)
                .addLoadingListItem(true)
                .build();
    }

    @Override
    public void unbindPagination() {
        if (paginate != null)
            paginate.unbind();

        // The main list is emptied in place along with unbinding.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addItems(List<Payment> paymentList) {
        // Despite the name, the main list is replaced by the controller's items built from
        // paymentList.
        adapter.clear();
        List<Object> items = controller.getItems(paymentList);
        adapter.addItems(items);
        adapter.notifyDataSetChanged();

        paymentsAdapter.clear();
        List<Object> paymentsItems = controller.getPaymentsItems();
        // For the payment system extra "RBS", a leading AutoPaymentInfo row is dropped, e.g.
        // [AutoPaymentInfo, p1, p2] becomes [p1, p2]; the constant-first equals also handles a
        // missing extra.
        if (!paymentsItems.isEmpty() && paymentsItems.get(0) instanceof AutoPaymentInfo && "RBS".equals(getIntent().getStringExtra(PAYMENT_SYSTEM))) {
            paymentsItems.remove(0);
        }
        paymentsAdapter.addItems(paymentsItems);
        paymentsAdapter.notifyDataSetChanged();

    }

    @Override
    public void clearItems() {
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearPaymentItems() {
        paymentsAdapter.getItems().clear();
        paymentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void hidePaginationLoading() {
        // Pagination may not be bound yet, so both loading toggles skip a null paginate.
        if (paginate != null) {
            paginate.setHasMoreDataToLoad(false);
        }
    }

    @Override
    public void showPaginationLoading() {
        if (paginate != null)
            paginate.setHasMoreDataToLoad(true);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
        // Also stops the pull-to-refresh spinner, so one call ends both kinds of loading
        // indicator.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPayClicked() {
        controller.onPayClicked();
    }

    @Override
    public void showPaymentDetails(PaymentInfo paymentInfo, ConfigurationItem configurationItem, AutoPayment autoPayment) {
        PaymentBottomFragment newFragment = new PaymentBottomFragment();
        newFragment.setPaymentBaseInfo(paymentInfo);
        newFragment.setAutoPayment(autoPayment);
        newFragment.setConfigurationItem(configurationItem);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // onActivityResult finds this fragment by the same tag to deliver Google Pay results.
        transaction.replace(R.id.sliding_parent, newFragment, "PAYMENT_BOTTOM_TAG");
        transaction.commitNow();
        slidingLayout.setEnabled(true);
        slidingLayout.setDragView(findViewById(R.id.drag_panel));
        slidingLayout.setScrollableView(findViewById(R.id.scroll));
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void onAutoPaymentSwitched(boolean isOn) {
        controller.onAutoPaymentSwitched(isOn);
    }

    @Override
    public void showAutoPaymentCancelConfirmation() {
        // The dialog is opened with code 0, and onYesClicked ignores the code, so any yes answer
        // here confirms the cancel.
        YesNoExtendedWarningDialog.open(getSupportFragmentManager(), R.drawable.ic_no_quickpayments,
                getString(R.string.auto_payment_cancel_confirmation),
                null, getString(R.string.auto_payment_cancel), getString(R.string.cancel), 0);
    }


    @Override
    public void showAdditionalServices(List<Service> items) {
        AdditionalServicesDialog.open(getSupportFragmentManager(), items);
    }

    @Override
    public void onYesClicked(int i) {
        controller.onAutoPaymentCancelConfirmClicked();
    }

    @Override
    public void onNoClicked(int i) {

    }

    @Override
    public void updateAutoPayment(AutoPayment autoPayment) {
        List<Object> items = paymentsAdapter.getItems();

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);

            // Only the first AutoPaymentInfo row is updated, with the auto payment as payload for
            // a partial rebind; with no such row nothing changes.
            if (item instanceof AutoPaymentInfo) {
                ((AutoPaymentInfo) item).setAutoPayment(autoPayment);
                paymentsAdapter.notifyItemChanged(i, autoPayment);
                break;
            }
        }
    }

    private void onRepeatPaymentClickListener(Payment payment) {
        controller.repeatPayment(payment);
    }

    private void onArrowClickListener(HeadServiceInfo headServiceInfo) {
        controller.clickArrowDetails(headServiceInfo, detailsAdapter.getItems());
    }

    @Override
    public void notifyDetailsAdapter() {
        detailsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPaymentResult(int resultCode) {
        // The code is stored as this activity's result for the caller in every case; only 1213 and
        // 1215 also hide the panel.
        setResult(resultCode);
        if (resultCode == 1213 || resultCode == 1215) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        if(resultCode == 1213) {
            showLoading();
            // Handler on Looper.myLooper needs the calling thread to have a looper, as the main
            // thread does; the controller is asked to reload after 1500 ms, while the fast request
            // list load starts at once.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        controller.onPaymentResult();
                    }
                }
            }, 1500);
            controller.loadAvailableFastRequestServiceList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google Pay answers this activity under 991; the payment sheet that asked takes the result.
        PaymentBottomFragment sheet = (PaymentBottomFragment) getSupportFragmentManager().findFragmentByTag("PAYMENT_BOTTOM_TAG");
        if (requestCode != 991 || sheet == null) return;
        PaymentData paymentData = PaymentData.getFromIntent(data);
        // Success needs both RESULT_OK and parsable payment data; otherwise the sheet gets
        // handleError, and on RESULT_ERROR also the status code, or 0 when no status is present.
        if (resultCode == RESULT_OK && paymentData != null) {
            sheet.handlePaymentSuccess(paymentData);
        } else {
            sheet.handleError();
            Status status = AutoResolveHelper.getStatusFromIntent(data);
            if (resultCode == AutoResolveHelper.RESULT_ERROR) sheet.errorGooglePay(status == null ? 0 : status.getStatusCode());
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is hidden instead of leaving; otherwise the screen finishes without
        // calling the base back handling.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }else {
            finish();
        }
    }

    @Override
    public void onAutoPaymentEmailSaved(AutoPayment autoPayment) {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // The email sheet closes and the auto-payment row is patched in place.
        updateAutoPayment(autoPayment);
    }

    @Override
    public void showAutoPaymentWidget(AutoPayment autoPayment, String email) {
        BottomAutoPaymentFragment newFragment = new BottomAutoPaymentFragment();
        newFragment.setAutoPaymentParams(autoPayment, email);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any sheet in sliding_parent is replaced, with the panel set up the same way as for the
        // other sheets.
        transaction.replace(R.id.sliding_parent, newFragment, "AUTO_PAYMENT_BOTTOM_TAG");
        transaction.commitNow();
        slidingLayout.setEnabled(true);
        slidingLayout.setDragView(findViewById(R.id.drag_panel));
        slidingLayout.setScrollableView(findViewById(R.id.scroll));
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void onAutoPaymentSaved(AutoPayment autoPayment) {

        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // Unlike the email path, the saved auto payment goes to the controller, not straight into
        // the list.
        controller.setAutoPayment(autoPayment);
    }

}
