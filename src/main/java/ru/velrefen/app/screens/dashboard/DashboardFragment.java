/*
 * Drives the home dashboard screen: a single RecyclerView whose adapter list mixes advert, debt,
 * service, smart-payment, rate-app and powered-by entries, plus a not-in-debt banner and a sliding
 * payment panel. A DashboardController created in onCreateViewCustom pushes data in through the
 * DashboardViewOperations callbacks (showDebts, showAdverts, showServices and so on), and each
 * callback edits the adapter's shared item list in place and then notifies the adapter. User taps
 * in the adapter are routed back to the controller or turned into navigation through MainActivity.
 * The controller is released in onDetach, so every later callback that touches it must check for
 * null.
 */
package ru.velrefen.app.screens.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import dagger.hilt.android.AndroidEntryPoint;
import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens.dashboard.view_holders.DashboardAdapter;
import ru.velrefen.app.screens.documents.DocumentsListActivity;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.payment.bottom.PaymentBottomFragment;
import ru.velrefen.app.screens.rate_app.RateAppActivity;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.app.screens.services.list.CategoryActivity;
import ru.velrefen.app.widgets.ActiveSlidingUpPanel;
import ru.velrefen.app.widgets.NavigationSections;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.CheckVersionResultNew;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DebtorInfo;
import ru.velrefen.domain.models.DebtsList;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.DashboardAdverts;
import ru.velrefen.domain.models.adapter_items.DebtsExtraButton;
import ru.velrefen.domain.models.adapter_items.NewsExtraButton;
import ru.velrefen.domain.models.adapter_items.Powered;
import ru.velrefen.domain.models.adapter_items.RateAppData;
import ru.velrefen.domain.models.adapter_items.ServiceExtraButton;
import ru.velrefen.domain.models.adapter_items.SmartPaymentButton;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.InputsHelper;
import ru.velrefen.helpers.ScreensHelper;
import ru.velrefen.helpers.analytics.AppEvent;
import ru.velrefen.modern.ui.screen.dashboard.DashboardViewModel;

@AndroidEntryPoint(PlaceholderFragment.class)
public class DashboardFragment extends Hilt_DashboardFragment implements DashboardViewOperations, UnratedRequestsDialog.UnratedRequestsDialogActionListener, PaymentBottomFragment.PaymentStateListener,
        NewVersionAvailableDialog.NewVersionDialogUpdateListener, NewVersionAvailableDialog.NewVersionDialogExitListener, NewVersionAvailableDialog.NewVersionDialogNextListener {

    /**
     * Static, so a dismissal outlives this fragment instance and applies to every later dashboard
     * for the rest of the process; nothing shown here sets these back to true.
     */
    private static Boolean flagShowMesDebt = true;
    private static Boolean flagShowMesNoDebt = true;

    /**
     * Holds the single mutable item list that every show and delete method below edits directly;
     * the item order in that list is the on-screen order.
     */
    private DashboardAdapter adapter;
    /**
     * Created lazily in onCreateViewCustom and set to null in onDetach, which is why callbacks
     * that may run after detach check it first.
     */
    private DashboardControllerOperations<DashboardViewOperations> controller;
    private View progress;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request code shared by onRateAppClicked and onActivityResult so that only the rate-app
     * screen's OK result opens the review-sent dialog.
     */
    private final int REVIEW_SENT_REQUEST = 12451;
    private ActiveSlidingUpPanel slidingLayout;

    /**
     * Not-in-debt banner: shown by showMessageNotDebt and hidden by dismissMessageNotDebt.
     */
    private Group groupMesNotDebt;
    private View btnCloseMesNotDebt;

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public int getMenuId() {
        return R.menu.main_menu;
    }

    @Override
    protected boolean needsShowMainIcon() {
        return true;
    }

    private DashboardViewModel dashboardViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the fragment receives onOptionsItemSelected for the main menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        // Scoped to this fragment, so the LiveData observers registered at the end of this method
        // receive its error and version-check results.
        dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);

        groupMesNotDebt = view.findViewById(R.id.group_mes_not_debt);
        btnCloseMesNotDebt = view.findViewById(R.id.btn_close_message_not_debt);
        btnCloseMesNotDebt.setOnClickListener(v -> dismissMessageNotDebt());

        progress = view.findViewById(ru.velrefen.matreshkacity.android.R.id.progress);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        slidingLayout = view.findViewById(R.id.sliding_layout);
        // The payment panel starts hidden and is only expanded by openPaymentDetails.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // Any panel state change hides the soft keyboard.
        slidingLayout.setChangeStateListener(unused -> InputsHelper.hideKeyboard(requireActivity()));

        // Reuses an existing controller when the view is recreated without a detach; onTakeView is
        // told whether this is a restore from saved state.
        if (controller == null) {
            controller = new DashboardController<>();
        }
        controller.onTakeView(this, savedInstanceState != null);

        // Every click listener is wired here, with service and pay-debt clicks going straight to
        // the controller and the rest handled by private methods below.
        adapter = new DashboardAdapter(requireActivity().getLayoutInflater(), this);
        adapter.setOnServiceClickListener(controller::onServiceClicked);
        adapter.setOnMoreNewsClickListener(this::onAllNewsClicked);
        adapter.setOnRateClickListener(this::onRateAppClicked);
        adapter.setOnPoweredClickListener(this::onPoweredClicked);
        adapter.setOnMoreServicesClickListener(this::openExtraServices);
        adapter.setDebtPayClickListener(this::onPayClickListener);
        adapter.setDetailsClickListener(this::openPaymentScreen);
        adapter.setOnSmartPaymentClickListener(this::onSmartPaymentClicked);
        adapter.setOnMoreDebtsClickListener(this::onAllDebtsClicked);
        adapter.setOnPayDebtClicked(controller::onClickPaymentDebt);
        adapter.setClosePayDebtClicked(this::dismissMessageDebt);
        recyclerView.setAdapter(adapter);

        AnalyticsHelper.trackEvent(new AppEvent.MainOpen());

        dashboardViewModel.getErrorMessage().observe(getViewLifecycleOwner(), s ->
                showIconMessage(getString(R.string.new_version_default_title_4_0_0), s, 0));
        // Same check as showCheckVersionResult: only a result that requires an update opens the
        // dialog, using request code 1221.
        dashboardViewModel.getCheckVersionResult().observe(getViewLifecycleOwner(), checkVersionResultNew -> {
            if (checkVersionResultNew.getUpdateRequired()) {
                NewVersionAvailableDialog.open(this, checkVersionResultNew.getLinkToStore(), 1221);
            }
        });
    }

    private void openPaymentScreen() {
        MainActivity mainActivity = getMainActivity();
        // Throws if the fragment is no longer attached to a MainActivity, unlike the other
        // navigation helpers, which silently skip.
        Objects.requireNonNull(mainActivity).selectSection(NavigationSections.BILLS);
    }

    private void onSmartPaymentClicked() {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.setupBillsFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (controller != null) {
            // Lets the controller drop its view reference before it is discarded; refreshData and
            // the dialog callbacks then see null and do nothing.
            controller.onLossView();
            controller = null;
        }
    }

    /**
     * Removes both the debt list entry and its follow-up button so that showDebts can reinsert a
     * fresh pair without duplicates.
     */
    private void deleteOldDebts(List<Object> items) {
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof DebtsList) {
                iterator.remove();
                continue;
            }
            if (item instanceof DebtsExtraButton) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the debtor warning card and any debt extra button so that showMessageDebt or
     * dismissMessageDebt leaves at most one fresh card.
     */
    private void deleteOldMesDebts(List<Object> items) {
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof DebtorInfo) {
                iterator.remove();
                continue;
            }
            if (item instanceof DebtsExtraButton) {
                iterator.remove();
            }
        }
    }

    @Override
    public void showDebts(DebtsList debtsList) {
        // Result: the debt list always sits at position 0 with its button at 1, pushing adverts
        // and services down. For example, [Adverts, NewsButton] becomes [Debts, DebtsButton,
        // Adverts, NewsButton].
        List<Object> items = adapter.getItems();
        deleteOldDebts(items);
        // Both branches insert at the front; after either one the list holds at least one item, so
        // index 1 is valid for the button.
        if (items.isEmpty()) {
            items.add(debtsList);
        } else {
            items.add(0, debtsList);
        }
        items.add(1, new DebtsExtraButton());
        adapter.notifyDataSetChanged();
    }

    private void deleteOldNews(List<Object> items) {
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof DashboardAdverts) {
                iterator.remove();
                continue;
            }
            if (item instanceof NewsExtraButton) {
                iterator.remove();
            }
        }
    }

    @Override
    public void showAdverts(List<Advert> adverts) {
        // Strips old advert and debt entries, then puts the adverts card at 0 and the more-news
        // button at 1; with an empty advert list, neither is re-added.
        List<Object> items = adapter.getItems();
        deleteOldNews(items);
        deleteOldDebts(items);
        if (!adverts.isEmpty()) {
            if (items.isEmpty()) {
                items.add(new DashboardAdverts(adverts));
            } else {
                items.add(0, new DashboardAdverts(adverts));
            }
            items.add(1, new NewsExtraButton());
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteOldServices(List<Object> items) {
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof Service) {
                iterator.remove();
            }
            if (item instanceof ServiceExtraButton) {
                iterator.remove();
            }
        }
    }

    @Override
    public void showServices(List<Service> services) {
        // Services and their more-services button are appended at the end of the list rather than
        // inserted at the front like debts and adverts.
        List<Object> items = adapter.getItems();
        deleteOldServices(items);
        items.addAll(services);
        items.add(new ServiceExtraButton());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRateAppLink() {
        // Removing the first existing rate entry and appending a new one moves the rate card to
        // the current end of the list instead of duplicating it.
        List<Object> items = adapter.getItems();
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof RateAppData) {
                iterator.remove();
                break;
            }
        }
        items.add(new RateAppData());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPowered() {
        // Same pattern as showRateAppLink: the powered-by footer is moved to the current end of
        // the list each time it is shown.
        List<Object> items = adapter.getItems();
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof Powered) {
                iterator.remove();
                break;
            }
        }
        items.add(new Powered());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUnratedRequests(ArrayList<Request> requests) {
        UnratedRequestsDialog.open(this, requests);
    }

    @Override
    public void updateMenu() {
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPaymentResult(int result) {
        // Result codes 1213 and 1215 both close the payment panel; only 1213 also reloads the
        // dashboard.
        if (result == 1213 || result == 1215) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        if (result == 1213) {
            showLoading();
            // The reload is posted 1500 ms later on the current thread's looper while the progress
            // view is visible; refreshData checks for a null controller because the fragment may
            // have been detached by then.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            }, 1500);
        }
    }

    @Override
    public void showServiceInfo(Service service, ConfigurationItem address) {
        Intent intent = ScreensHelper.getServiceInfoIntent(getActivity(), service, address, "SOURCE_MAIN");
        AnalyticsHelper.trackEvent(new AppEvent.MainPopularService(service.getName()));
        // Request code 1252 is not handled in onActivityResult here and falls through to the
        // superclass.
        startActivityForResult(intent, 1252);
    }

    @Override
    public void showRootCategory(Service service, ConfigurationItem address) {
        // The service and address ids are stored on the activity's own intent, then the services
        // section is forced open.
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.getIntent().putExtra(MainActivity.EXTRA_FOCUSED_SERVICE_ID, service.getId());
            mainActivity.getIntent().putExtra(MainActivity.EXTRA_FOCUSED_ADDRESS_ID, address.getId());
            mainActivity.forceSelectSection(NavigationSections.SERVICES);
        }
    }

    @Override
    public void showSecondLevelCategory(Service service, ConfigurationItem address) {
        if (service != null && address != null) {
            Intent intent = new Intent(getActivity(), CategoryActivity.class);
            intent.putExtra(CategoryActivity.EXTRA_SERVICE_ID, service.getId());
            intent.putExtra(ServiceInfoActivity.EXTRA_ADDRESS, address);
            startActivity(intent);
        }
    }

    @Override
    public void showThirdLevelCategory(Service service, ConfigurationItem address) {
        if (service != null && address != null) {
            Intent intent = new Intent(getActivity(), CategoryActivity.class);
            // Opens the category screen for the service's parent and passes the service itself as
            // the focused entry, so getParent() must not be null for a third-level service.
            intent.putExtra(CategoryActivity.EXTRA_SERVICE_ID, service.getParent().getId());
            intent.putExtra(CategoryActivity.EXTRA_FOCUSED_SERVICE_ID, service.getId());
            intent.putExtra(ServiceInfoActivity.EXTRA_ADDRESS, address);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.dashboard_user) {
            AnalyticsHelper.trackEvent(new AppEvent.ProfileOpen());
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.showScreen(PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_PROFILE);
            }
            return true;
        } else if (id == R.id.dashboard_share) {
            // Sharing is asynchronous: the controller loads the link and later calls shareAppUrl.
            controller.loadAppLink();
            return true;
        } else if (id == R.id.dashboard_doc || id == R.id.dashboard_doc_new) {
            startActivity(new Intent(getActivity(), DocumentsListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the rate-app screen is consumed here; every other result goes to
        // the superclass.
        if (requestCode == REVIEW_SENT_REQUEST && resultCode == Activity.RESULT_OK) {
            ReviewSentDialog.open(this);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void shareAppUrl(String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        // The link is sent as text/html through a system chooser titled with the share string.
        sendIntent.setType("text/html");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE keeps the progress view's layout space; this also stops the pull-to-refresh
        // spinner that refreshData may have started.
        progress.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCloseClicked() {
        // The three unrated-request dialog callbacks forward to the controller only while it
        // exists, since the dialog can outlive onDetach.
        if (controller != null) {
            controller.onUnratedRequestCloseClicked();
        }
    }

    @Override
    public void onNeverAskClicked() {
        if (controller != null) {
            controller.onUnratedRequestNeverAskClicked();
        }
    }

    @Override
    public void onAllRated() {
        if (controller != null) {
            controller.onUnratedRequestAllRated();
        }
    }

    private void onAllNewsClicked() {
        AnalyticsHelper.sendEvent("Главный экран", "main: Переход к списку всех новостей");
        AnalyticsHelper.trackEvent(new AppEvent.MainAllNews());
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.selectSection(NavigationSections.ADVERTS);
        }
    }

    private void onAllDebtsClicked() {
        // Reports the same analytics text as onAllNewsClicked but a different tracked event, then
        // opens the bills section.
        AnalyticsHelper.sendEvent("Главный экран", "main: Переход к списку всех новостей");
        AnalyticsHelper.trackEvent(new AppEvent.MainAllBills());
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.selectSection(NavigationSections.BILLS);
        }
    }

    @Override
    public void allDebtsPayment() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.selectSection(NavigationSections.BILLS);
        }
    }

    private void onRateAppClicked() {
        Intent intent = new Intent(getActivity(), RateAppActivity.class);
        startActivityForResult(intent, REVIEW_SENT_REQUEST);
    }

    private void openExtraServices() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.forceSelectSection(NavigationSections.SERVICES);
        }
    }

    private void onPoweredClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
        startActivity(intent);
    }

    private void refreshData() {
        // The delayed refresh may fire after the fragment has been detached
        if (controller != null) {
            controller.refresh();
        }
    }

    private void onPayClickListener(AccountPaymentStatus status) {
        if (controller != null) {
            // The pay-all event is tracked only when the controller is still attached.
            AnalyticsHelper.trackEvent(new AppEvent.MainPayAll());
            controller.pay(status);
        }
    }

    @Override
    public void openSinglePaymentDetails(PaymentInfo paymentInfo, AutoPayment autoPayment, ConfigurationItem configurationItem) {
        // Single-account payment: passes autopayment and address but no terminal commission.
        openPaymentDetails(paymentInfo, autoPayment, configurationItem, null);
    }

    @Override
    public void openBulkPaymentDetails(PaymentInfo paymentInfo, PaymentTerminalCommission paymentTerminalCommission) {
        // Bulk payment: passes only the terminal commission, leaving autopayment and address null.
        openPaymentDetails(paymentInfo, null, null, paymentTerminalCommission);
    }

    @Override
    public void onNewVersionDialogNextClicked(int requestCode) {

    }

    /**
     * Holds the most recently created payment bottom sheet; it is replaced on each
     * openPaymentDetails call.
     */
    public PaymentBottomFragment fragment;

    private void openPaymentDetails(PaymentInfo paymentInfo, AutoPayment autoPayment, ConfigurationItem item, PaymentTerminalCommission paymentTerminalCommission) {
        // A null paymentInfo makes this a no-op, so the panel stays in its current state.
        if (paymentInfo != null) {
            // The third analytics argument is the localized description of the payment's service
            // type.
            AnalyticsHelper.sendEvent("Меню 'Финансы'-'Адреса'",
                    "fin_addresses_by_ci: Нажата кнопка 'Оплатить'",
                    App.getContext().getString(paymentInfo.getServiceType().getDescriptionResId()));
            fragment = new PaymentBottomFragment();
            fragment.setPaymentBaseInfo(paymentInfo);
            fragment.setAutoPayment(autoPayment);
            fragment.setConfigurationItem(item);
            fragment.setPaymentTerminalCommission(paymentTerminalCommission);
            fragment.setArgCommon(true);

            final FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.sliding_parent, fragment, "PAYMENT_BOTTOM_TAG");
            // commitNow attaches the bottom fragment synchronously, so any views it adds are in
            // the hierarchy before the panel looks up its drag and scroll views below.
            fragmentTransaction.commitNow();

            // The drag handle and scrollable child must be set before expanding, or the sliding
            // panel would not know which views start a drag or scroll.
            slidingLayout.setEnabled(true);
            slidingLayout.setDragView(requireView().findViewById(R.id.drag_panel));
            slidingLayout.setScrollableView(requireView().findViewById(R.id.scroll));
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void showCheckVersionResult(CheckVersionResultNew check) {
        if (check.getUpdateRequired()) {
            NewVersionAvailableDialog.open(this, check.getLinkToStore(), 1221);
        }
    }

    @Override
    public void showMessageNotDebt() {
        // The banner shows only while the static flag is still true and the local setting allows
        // it; either being false leaves it as it is.
        if (flagShowMesNoDebt && LocalRepository.getInstance().isShowMessageNotDebt()) {
            groupMesNotDebt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissMessageNotDebt() {
        // Clearing the static flag keeps the banner hidden for later dashboard instances in the
        // same process.
        flagShowMesNoDebt = Boolean.FALSE;
        groupMesNotDebt.setVisibility(View.GONE);
    }

    @Override
    public void showButtonSmartPayment() {
        // The smart-payment button is added only when the flavour string resource equals
        // "CityBusiness"; otherwise this method does nothing.
        final String buildFlavour = getString(R.string.flavour_moe);
        if ("CityBusiness".equals(buildFlavour)) {
            boolean flagAdded = false;
            // Scans for an existing button so that repeated calls add at most one.
            for (Object item : adapter.getItems()) {
                if (item instanceof SmartPaymentButton) {
                    flagAdded = true;
                    break;
                }
            }
            if (!flagAdded) {
                final List<Object> items = new ArrayList<>();
                items.add(new SmartPaymentButton());
                adapter.addItems(items);
                // Re-sets the same listener that onCreateViewCustom already set.
                adapter.setOnSmartPaymentClickListener(this::onSmartPaymentClicked);
            }
        }
    }

    @Override
    public void showMessageDebt(DebtorInfo debtorInfo) {
        // Once dismissed, the static flag blocks every later debtor card; otherwise any old card
        // and debt button are removed and the new card is inserted at position 0.
        if (flagShowMesDebt) {
            deleteOldMesDebts(adapter.getItems());
            adapter.notifyDataSetChanged();
            // The adapter receives the flag and the layout inflater before the card is added.
            adapter.setFlagShowMesDebt(flagShowMesDebt);
            adapter.setLayoutInflanter(requireActivity().getLayoutInflater());
            adapter.addItems(0, CollectionUtils.listOf(debtorInfo));
        }
    }

    @Override
    public void dismissMessageDebt() {
        flagShowMesDebt = Boolean.FALSE;
        // The controller is told first and then asked to refresh, so the reloaded data does not
        // bring the card back; the local card is removed at once without waiting for the refresh.
        // The controller is not null-checked here.
        controller.setFlagShowMesDebt(Boolean.FALSE);
        controller.refresh();
        deleteOldMesDebts(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPaymentGooglePayResult(int resultCode) {

    }

    @Override
    public void onNewVersionDialogExitClicked(int requestCode) {
        // Choosing exit on the update-required dialog closes the whole hosting activity, not just
        // this screen.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onNewVersionDialogUpdateClicked(int requestCode, String link) {
        // Opens the store page using the link that the version check returned.
        ScreensHelper.openGooglePlayPage(getActivity(), link);
    }
}
