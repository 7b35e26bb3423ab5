/*
 * Abstract fragment that lists receipts with pull-to-refresh and endless scrolling, while
 * subclasses supply the controller for the configuration item stored in the arguments.
 * `onCreateViewCustom` sets up the list, adapter and refresh listener, creates the controller once
 * and hands it this view. The controller then calls back into `bindPagination`, `addItems`,
 * `clearItems` and the loading methods. Tapping a receipt that has a file sends an analytics event
 * and opens the PDF viewer. `onDestroy` detaches the controller and drops it.
 */
package ru.velrefen.app.screens.bills.receipts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.paginate.Paginate;

import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens.pdf_viewer.PdfViewerActivity;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.HashAttachment;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.modern.helpers.DatesHelper;

public abstract class ReceiptsFragment extends AppFragment implements ReceiptsViewOperations {

    /**
     * Paginate calls `onLoadMore` once scrolling comes within this many items of the end of the
     * list.
     */
    public static final int LOADING_THRESHOLD = 5;

    private ReceiptsAdapter adapter;
    private ReceiptsControllerOperations<ReceiptsViewOperations> controller;

    private Paginate paginate;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refreshed_list;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    /**
     * Must run before the view is created, since `onCreateViewCustom` reads the item with
     * `requireArguments`. Any existing bundle is reused so other arguments are kept.
     */
    void setInfo(ConfigurationItem configurationItem) {
        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        args.putParcelable("ReceiptsActivity.ARG_CONFIGURATION_ITEM", configurationItem);
        setArguments(args);
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {
        // The shared list layout has its own toolbar, which this screen hides.
        rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(App.getContext());
        recyclerView.setLayoutManager(manager);

        adapter = new ReceiptsAdapter(getLayoutInflater());
        adapter.setOnReceiptActionListener(this::onReceiptClickListener);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // The spinner is stopped later through `hideLoading`, which the controller calls.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refreshData());

        // The flag passed to `onTakeView` is true only when saved state exists and this fragment
        // already held a controller. A controller created here always gets false.
        boolean justCreated = false;
        if (controller == null) {
            controller = getController(requireArguments().getParcelable("ReceiptsActivity.ARG_CONFIGURATION_ITEM"));
            justCreated = true;
        }
        controller.onTakeView(this, savedInstanceState != null && !justCreated);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later view creation builds a fresh controller.
        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
    }

    @Override
    public void bindPagination() {
        // Every callback delegates to the controller, which owns the page state.
        Paginate.Callbacks paginateCallbacks = new Paginate.Callbacks() {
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
        // `addLoadingListItem(true)` appends a progress row at the bottom while more pages may
        // load.
        paginate = Paginate
                .with(recyclerView, paginateCallbacks)
                .setLoadingTriggerThreshold(LOADING_THRESHOLD)
                .addLoadingListItem(true)
                .build();
    }

    @Override
    public void unbindPagination() {
        if (paginate != null) paginate.unbind();
        // Clears the rows so that a later bind starts from an empty list.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addItems(List<PersonalAccountReceipt> items) {
        // Current adapter rows are passed so that the controller can skip year separators already
        // shown, and the new rows are appended after them.
        List<Object> transformedItems = controller.getItems(adapter.getItems(), items);
        adapter.addItems(transformedItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearItems() {
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hidePaginationLoading() {
        // Setting no more data removes the bottom progress row. Both methods do nothing before
        // `bindPagination` has run.
        if (paginate != null) paginate.setHasMoreDataToLoad(false);
    }

    @Override
    public void showPaginationLoading() {
        if (paginate != null) paginate.setHasMoreDataToLoad(true);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
        // Also stops the pull-to-refresh spinner, since refreshes end here too.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onReceiptClickListener(PersonalAccountReceipt receipt) {
        // Only receipts with an attached file react to a tap. The event label is the receipt's
        // month and year.
        if (receipt != null && receipt.getReceiptFile() != null) {
            AnalyticsHelper.sendEvent(
                    "\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0410\u0434\u0440\u0435\u0441\u0430'",
                    "fin_addresses: \u041e\u0442\u043a\u0440\u044b\u0442\u0430 \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u044f",
                    DatesHelper.getFormattedMonthWithYear(receipt.getReceiptDate())
            );
            HashAttachment file = receipt.getReceiptFile();
            if (file != null) {
                PdfViewerActivity.open(requireContext(), file.getOriginUrl(), file.getName());
            }
        }
    }

    /**
     * Subclasses pick the concrete controller and so the service type of the listed receipts.
     */
    public abstract ReceiptsControllerOperations<ReceiptsViewOperations> getController(ConfigurationItem configurationItem);
}
