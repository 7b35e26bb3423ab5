/*
 * Shows the history of QR payments page by page and starts new ones. Every child screen it opens
 * (scanner, typed requisites, receipt view, repeat) uses the same REQUEST_NEW_PAYMENT code, and a
 * RESULT_PAYMENT_SUCCEEDED result from any of them makes the controller reload the list. The
 * controller is kept across view recreation and drives the view through the loading, item and
 * pagination callbacks. Pagination is bound with the Paginate library, whose callbacks ask the
 * controller whether a page is loading and whether all pages are in.
 */
package ru.velrefen.app.screens.qr.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.paginate.Paginate;

import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens.qr.QrReceiptActivity;
import ru.velrefen.app.screens.qr.new_receipt.QrNewReceiptActivity;
import ru.velrefen.app.screens.qr.payments.view_holders.QrPaymentsAdapter;
import ru.velrefen.app.screens.qr.scanner.QrScannerActivity;
import ru.velrefen.domain.models.QrData;
import ru.velrefen.domain.models.QrPayment;

/**
 * The "QR" tab of the finance section: pay a receipt by its QR code or by typed requisites, and
 * the history of such payments.
 */
public class QrPaymentsListFragment extends AppFragment implements QrPaymentsListViewOperations {
    /**
     * How close to the end of the list, in items, scrolling must get before Paginate asks for the
     * next page.
     */
    private static final int LOADING_THRESHOLD = 5;
    /**
     * One request code for every screen opened from here, so any of them can trigger the refresh
     * in onActivityResult.
     */
    private static final int REQUEST_NEW_PAYMENT = 1220;
    /**
     * The result code that, when it comes back for REQUEST_NEW_PAYMENT, makes the list reload.
     */
    private static final int RESULT_PAYMENT_SUCCEEDED = 1213;

    private QrPaymentsListControllerOperations<QrPaymentsListViewOperations> controller;
    private QrPaymentsAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View progress;
    private View emptyView;
    private Paginate paginate;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_payments;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        progress = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.qr_payments_empty);
        view.findViewById(R.id.qr_scan_button).setOnClickListener(v ->
                startActivityForResult(new Intent(requireContext(), QrScannerActivity.class), REQUEST_NEW_PAYMENT));
        view.findViewById(R.id.qr_requisites_button).setOnClickListener(v ->
                startActivityForResult(new Intent(requireContext(), QrNewReceiptActivity.class), REQUEST_NEW_PAYMENT));

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new QrPaymentsAdapter(getLayoutInflater());
        adapter.setOnQrPaymentClickListener(this::openReceipt);
        adapter.setOnQrRepeatPaymentClickListener(this::repeatPayment);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh reloads through the controller; hideLoading stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refreshData());

        // The controller lives as long as the fragment instance, so a recreated view reattaches to
        // the same controller and its loaded state.
        if (controller == null) {
            controller = new QrPaymentsListController<>();
        }
        // Passes false for restore in every case, including after view recreation.
        controller.onTakeView(this, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds Paginate before the view goes, so its callbacks no longer fire on the old
        // RecyclerView.
        if (paginate != null) paginate.unbind();
        paginate = null;
        if (controller != null) controller.onLossView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request or result, or a missing controller, falls through to the superclass.
        if (requestCode == REQUEST_NEW_PAYMENT && resultCode == RESULT_PAYMENT_SUCCEEDED && controller != null) {
            controller.refreshData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openReceipt(QrPayment qrPayment) {
        // The receipt view is started with the same request code, so a payment made from it also
        // reloads the list.
        startActivityForResult(new Intent(requireContext(), QrReceiptActivity.class)
                .putExtra(QrReceiptActivity.EXTRA_PAYMENT, qrPayment), REQUEST_NEW_PAYMENT);
    }

    private void repeatPayment(QrPayment qrPayment) {
        // Repeating turns the old payment into QrData and opens the requisites form prefilled with
        // it.
        startActivityForResult(new Intent(requireContext(), QrNewReceiptActivity.class)
                .putExtra(QrNewReceiptActivity.EXTRA_REPEATED_PAYMENT, new QrData(qrPayment)), REQUEST_NEW_PAYMENT);
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
        // Also ends the pull-to-refresh spinner, so a refresh and a first load finish the same
        // way.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void addItems(List<QrPayment> items) {
        // Appends to what the adapter holds; the empty view shows only when the list is still
        // empty after the append, e.g. a first page with no payments.
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearItems() {
        // The empty view is not changed here; the next addItems updates it.
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindPagination() {
        // Drops any earlier binding first, so the RecyclerView never has two Paginate instances.
        if (paginate != null) paginate.unbind();
        // Paginate calls onLoadMore when scrolling comes within LOADING_THRESHOLD items of the
        // end, unless isLoading or hasLoadedAllItems holds; a loading row is added at the end of
        // the list. Each callback defers to the controller, which owns the page state.
        paginate = Paginate.with(recyclerView, new Paginate.Callbacks() {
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
                })
                .setLoadingTriggerThreshold(LOADING_THRESHOLD)
                .addLoadingListItem(true)
                .build();
    }

    @Override
    public void unbindPagination() {
        if (paginate != null) paginate.unbind();
        paginate = null;
        // Unbinding also empties the list, so a new binding starts from an empty adapter.
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPaginationLoading() {
        // Both pagination toggles do nothing when no pagination is bound.
        if (paginate != null) paginate.setHasMoreDataToLoad(true);
    }

    @Override
    public void hidePaginationLoading() {
        if (paginate != null) paginate.setHasMoreDataToLoad(false);
    }
}
