/*
 * Shows a paginated list of invoices grouped under month headers, with pull-to-refresh, a debtor
 * banner and an empty-screen placeholder. Arguments set by setInfo carry the debtor flag, a base
 * configuration item given to the adapter, and a navigation bundle that can open one invoice's
 * details straight away. The controller drives loading through the view callbacks: bindPagination
 * hooks Paginate to the recycler view, addItems appends each page, and unbindPagination or
 * clearItems empties the adapter. Results from the invoice details and payment screens come back
 * by request code, and each one reloads every page and refreshes the main badges.
 */
package ru.velrefen.app.screens.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.paginate.Paginate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens.bills.BillsTabFragment;
import ru.velrefen.app.screens.invoice.info.InvoiceInfoActivity;
import ru.velrefen.app.screens.invoice.payment.InvoicePaymentActivity;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.widgets.EmptyScreenWidget;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.adapter_items.Month;
import ru.velrefen.matreshkacity.android.R;

abstract public class InvoiceListFragment extends PlaceholderFragment implements InvoiceListViewOperations, InvoiceViewHolder.OnInvoiceClickListener, BillsTabFragment.ScreenWithNavigationBundle {

    /**
     * Paginate asks for the next page once the list is scrolled within this many rows of its end.
     */
    public static final int LOADING_THRESHOLD = 5;
    public static final String IS_DEBTOR_ARG = "IsDebtor";
    public static final String BASE_CONFIGURATION_ITEM = "BaseConfigurationItem";
    public static final String NAVIGATION_BUNDLE_ARG = "InvoicesListFragment.NAVIGATION_BUNDLE_ARG";
    private InvoicesAdapter adapter;
    private RecyclerView recyclerView;
    private Paginate paginate;
    private View progress;
    private View layoutDebt;
    private EmptyScreenWidget emptyScreen;
    private SwipeRefreshLayout swipeRefreshLayout;
    private InvoiceListControllerOperations<InvoiceListViewOperations> controller;
    /**
     * Last invoice appended to the adapter. Its date lets the next page continue the current month
     * group without repeating the header.
     */
    private Invoice lastInvoice;

    @Override
    public void setInfo(Bundle navigationBundle, boolean IsDebtor, ConfigurationItem baseConfigurationItem) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBundle(NAVIGATION_BUNDLE_ARG, navigationBundle);
        args.putBoolean(IS_DEBTOR_ARG, IsDebtor);
        args.putParcelable(BASE_CONFIGURATION_ITEM, baseConfigurationItem);
        setArguments(args);
    }

    @Override
    public int getLayoutId() {
        return ru.velrefen.R.layout.fragment_invoices_list;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View inflatedView) {
        progress = inflatedView.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        layoutDebt = inflatedView.findViewById(ru.velrefen.R.id.ldedt);
        emptyScreen = inflatedView.findViewById(ru.velrefen.R.id.empty_screen);
        // Hidden until a loaded page leaves the adapter empty.
        emptyScreen.setVisibility(View.GONE);
        initRecyclerView(inflatedView);
        if (getArguments() != null) {
            Bundle navigationBundle = getArguments().getBundle(NAVIGATION_BUNDLE_ARG);
            if (navigationBundle != null) {
                // A value of -1 marks a bundle that carries no section.
                int innerSection = navigationBundle.getInt(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, -1);
                // 546: invoice section
                if (innerSection == 546) {
                    long entityId = navigationBundle.getLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, -1L);
                    // A missing id of -1 skips opening details, but the bundle is still consumed
                    // below.
                    if (entityId >= 0) {
                        Intent intent = new Intent(getContext(), InvoiceInfoActivity.class);
                        intent.putExtra("ARG_INVOICE_ID", entityId);
                        intent.putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true);
                        startActivity(intent);
                    }
                    // Clearing the bundle keeps the details screen from opening again when the
                    // view is recreated.
                    getArguments().putBundle(NAVIGATION_BUNDLE_ARG, null);
                }
            }
        }
        // The controller is started only after the recycler view and adapter are set up, because
        // the view callbacks it may call use them.
        initController();
        setLayoutDebtorVisible();
    }

    private void initController() {
        // A controller kept from an earlier view is reused; onDetach drops it so the next attach
        // creates a new one.
        if (controller == null) {
            controller = new InvoiceListController<>();
        }
        controller.init();
        controller.onTakeView(this, false);
    }

    private void initRecyclerView(View inflatedView) {

        swipeRefreshLayout = inflatedView.findViewById(ru.velrefen.R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        recyclerView = inflatedView.findViewById(ru.velrefen.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(App.getContext()));
        ConfigurationItem baseConfigurationItem = null;
        boolean isDebtor = false;
        if (getArguments() != null) {
            baseConfigurationItem = getArguments().getParcelable(BASE_CONFIGURATION_ITEM);
            isDebtor = getArguments().getBoolean(IS_DEBTOR_ARG);
        }
        // The adapter is built from the argument values. With no arguments there is no
        // configuration item and the list is treated as non-debtor.
        adapter = new InvoicesAdapter(requireActivity().getLayoutInflater(), baseConfigurationItem, isDebtor);
        adapter.setOnInvoiceClickListener(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void setLayoutDebtorVisible() {
        boolean isDebtor = false;
        if (getArguments() != null) {
            isDebtor = getArguments().getBoolean(IS_DEBTOR_ARG);
        }
        // This method only makes the banner visible; for non-debtors it stays as the layout
        // defines it.
        if (isDebtor) {
            layoutDebt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBaseConfigurationItem(ConfigurationItem baseConfigurationItem) {
        boolean isDebtor = false;
        if (getArguments() != null) {
            isDebtor = getArguments().getBoolean(IS_DEBTOR_ARG);
        }
        // A new adapter with the given item and the same debtor flag replaces the one built in
        // initRecyclerView, so the click listener is attached again.
        adapter = new InvoicesAdapter(requireActivity().getLayoutInflater(), baseConfigurationItem, isDebtor);
        adapter.setOnInvoiceClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.controller != null) {
            // Releasing the controller here means the next onCreateViewCustom creates a new one.
            this.controller.onLossView();
            this.controller = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1219: payment request code, 1252: invoice info request code
        if (requestCode == 1219 || requestCode == 1252) {
            controller.init();
            controller.reloadPages();
            MainActivity.refreshBadges(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void refreshData() {
        controller.refreshData();
        MainActivity.refreshBadges(this);
    }

    @Override
    public void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showPayments(List<Invoice> payments) {
        if (adapter != null) {
            // Rows are appended together with month headers, so the count check below includes
            // headers and any invoice makes the list non-empty.
            adapter.addItems(invoicesByMonths(payments));
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                showEmptyScreen();
            } else {
                hideEmptyScreen();
            }
            // Only a non-empty page moves the month marker forward.
            if (payments.size() > 0) {
                this.lastInvoice = payments.get(payments.size() - 1);
            }
        }
    }

    private List<Object> invoicesByMonths(List<Invoice> invoices) {
        List<Object> invoicesWithMonths = new ArrayList<>();
        Date startDate = null;
        Calendar startMonth = null;
        // The previous month is carried over only while the adapter still has rows. After a clear,
        // the first dated invoice starts a new header.
        if (lastInvoice != null && adapter.getItems().size() > 0) {
            startDate = lastInvoice.getCreatedDateObject();
            if (startDate != null) {
                startMonth = Calendar.getInstance();
                startMonth.setTime(startDate);
            }
        }
        // Example: with the last shown invoice in month M, a page dated M, M, N yields invoice,
        // invoice, header N, invoice.
        for (int i = 0; i < invoices.size(); i++) {
            Invoice invoice = invoices.get(i);
            Date dateCreated = invoice.getCreatedDateObject();
            // An invoice without a date is listed under the header before it and does not change
            // the current month.
            if (dateCreated != null) {
                if (startMonth == null) {
                    invoicesWithMonths.add(new Month(dateCreated));
                    startMonth = Calendar.getInstance();
                    startMonth.setTime(dateCreated);
                } else {
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.setTime(dateCreated);
                    // The year is compared too, so the same month a year apart still starts a new
                    // header.
                    if (currentCalendar.get(Calendar.MONTH) != startMonth.get(Calendar.MONTH)
                            || currentCalendar.get(Calendar.YEAR) != startMonth.get(Calendar.YEAR)) {
                        invoicesWithMonths.add(new Month(dateCreated));
                        startMonth = Calendar.getInstance();
                        startMonth.setTime(dateCreated);
                    }
                }
            }
            invoicesWithMonths.add(invoice);
        }
        return invoicesWithMonths;
    }

    @Override
    public void bindPagination() {
        // Paginate calls these on scroll, while the controller decides when to fetch and when to
        // stop.
        Paginate.Callbacks paginationCallbacks = new Paginate.Callbacks() {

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

        paginate = Paginate.with(recyclerView, paginationCallbacks)
                .setLoadingTriggerThreshold(LOADING_THRESHOLD)
                .addLoadingListItem(true)
                .build();
    }

    @Override
    public void unbindPagination() {
        // Null when unbinding happens before any bind.
        if (paginate != null)
            paginate.unbind();
        // The adapter's own list is cleared in place so that a rebind starts from an empty list.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addItems(List<Invoice> items) {
        showPayments(items);
    }

    @Override
    public void clearItems() {
        if (adapter != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hidePaginationLoading() {
        // Telling Paginate there is no more data hides its loading row; showPaginationLoading
        // reverses this.
        if (paginate != null)
            paginate.setHasMoreDataToLoad(false);
    }

    @Override
    public void showPaginationLoading() {
        if (paginate != null)
            paginate.setHasMoreDataToLoad(true);
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyScreen() {
        emptyScreen.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyScreen() {
        emptyScreen.setVisibility(View.GONE);
    }

    @Override
    public void onInvoiceClicked(Invoice invoice) {
        // Request code 1252 is the one handled in onActivityResult, so returning from details
        // reloads the list.
        startActivityForResult(
                new Intent(getActivity(), InvoiceInfoActivity.class)
                        .putExtra("ARG_INVOICE_ID", invoice.getId()),
                1252
        );
    }

    @Override
    public void onPayButtonClicked(Invoice invoice) {
        // The whole invoice is passed under ARG_USER, and the payment result comes back under
        // request code 1219.
        startActivityForResult(
                new Intent(getActivity(), InvoicePaymentActivity.class).putExtra("ARG_USER", invoice),
                1219
        );
    }

}
