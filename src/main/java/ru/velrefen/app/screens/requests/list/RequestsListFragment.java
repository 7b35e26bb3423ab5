/*
 * Base fragment for the request lists. Subclasses supply the controller and the empty-screen
 * setup, while this class owns the RecyclerView, adapter, swipe refresh and Paginate helper. The
 * controller is attached when the view is created and calls back through the view methods to add
 * items and to toggle loading, the empty state and pagination. It is dropped in onDetach. Paginate
 * asks the controller whether a page is loading or all pages are loaded, and calls loadNextPage as
 * the user scrolls near the end.
 */
package ru.velrefen.app.screens.requests.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.paginate.Paginate;

import java.util.List;
import java.util.Objects;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity;
import ru.velrefen.app.screens.requests.new_request.NewRequestToolbarActivity;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.app.widgets.EmptyScreenWidget;
import ru.velrefen.app.widgets.NavigationSections;
import ru.velrefen.databinding.FragmentRequestsListBinding;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Request;
import ru.velrefen.helpers.ScreensHelper;

public abstract class RequestsListFragment extends AppFragment implements RequestsListViewOperations {

    /**
     * Paginate starts the next load once the user scrolls within this many items of the end of the
     * list.
     */
    public static final int LOADING_THRESHOLD = 5;
    protected RequestsControllerOperations<RequestsListViewOperations> controller;
    protected RequestsAdapter adapter;
    private FragmentRequestsListBinding binding;
    private Paginate paginate;

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedState, View rootView) {
        // An existing controller is reused and one is created only when null, which is always the
        // case after onDetach. init and onTakeView run on every view creation.
        if (controller == null) {
            controller = createController();
        }
        controller.init();
        controller.onTakeView(this, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses the binding assigned in getLayoutView.
        binding.progress.setVisibility(View.GONE);
        binding.swipeRefreshLayout.setOnRefreshListener(this::refresh);
        bindEmptyScreen(binding.emptyScreen);
        binding.emptyScreen.setVisibility(View.GONE);
        RecyclerView requestsList = binding.requestsList;
        requestsList.setLayoutManager(new LinearLayoutManager(App.getContext()));
        adapter = new RequestsAdapter(getActivity().getLayoutInflater());
        requestsList.setAdapter(adapter);
        adapter.setOnRequestClickListener(this::openRequestInfo);

        // If the flavour resource reads "CityBusiness", the default button action switches the
        // main screen to the services section; otherwise it opens the common questions service
        // screen. setFabListener may later replace either action.
        if ("CityBusiness".equals(getString(R.string.flavour_moe))){
            binding.fab.setOnClickListener(v -> {
                MainActivity activity = getMainActivity();
                // Throws at once if getMainActivity returns null instead of continuing with a null
                // activity.
                activity = Objects.requireNonNull(activity);
                activity.selectSection(NavigationSections.SERVICES);
            });
        }else {
            binding.fab.setOnClickListener(v -> {
                ScreensHelper.openSystemServiceInfoScreen(getString(R.string.common_questions), getMainActivity(), "SOURCE_OTHERS");
            });

        }

    }

    @Override
    public void setFabListener(ConfigurationItem configurationItem) {
        // Replaces the button's default action with opening new request creation for service id 6
        // and the given configuration item, started for a result with request code 1252.
        binding.fab.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), NewRequestToolbarActivity.class);
            intent.putExtra("startSource", "SOURCE_OTHERS");
            intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, 6L);
            intent.putExtra(ServiceInfoActivity.EXTRA_ADDRESS, configurationItem);
            startActivityForResult(intent, 1252);
        });
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container) {
        binding = FragmentRequestsListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void showFastCreationButton(boolean visible) {
        binding.fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        // Besides asking the controller to refresh, this tells the main activity to update its
        // requests badge.
        controller.refresh();
        MainActivity.refreshRequestsBadge(this);
    }

    @Override
    public void hideRefreshing() {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    public void openRequestInfo(Request request) {
        getMainActivity().openRequestInfoScreen(request.getId());
    }

    @Override
    public void bindPagination() {
        // Each callback only delegates to the controller, so the controller's paging state is what
        // decides when Paginate loads more.
        Paginate.Callbacks paginateListener = new Paginate.Callbacks() {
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
        // addLoadingListItem shows a loading row at the end of the list while a page loads.
        paginate = Paginate.with(binding.requestsList, paginateListener)
                .setLoadingTriggerThreshold(LOADING_THRESHOLD)
                .addLoadingListItem(true)
                .build();
    }

    @Override
    public void unbindPagination() {
        // paginate is null if bindPagination never ran, so the check avoids a crash; the adapter
        // is emptied either way.
        if (null != paginate) {
            paginate.unbind();
        }
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addItems(List<Request> items) {
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        // The empty screen depends on the adapter's total count after adding. An empty first page
        // shows it, but an empty later page after non-empty ones does not.
        if (adapter.getItemCount() == 0) {
            showEmptyScreen();
        } else {
            hideEmptyScreen();
        }
    }

    @Override
    public void clearItems() {
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hidePaginationLoading() {
        // These calls only switch Paginate's has-more flag, and they do nothing when Paginate was
        // never bound.
        if (null != paginate) {
            paginate.setHasMoreDataToLoad(false);
        }
    }

    @Override
    public void showPaginationLoading() {
        if (null != paginate) {
            paginate.setHasMoreDataToLoad(true);
        }
    }

    @Override
    public void showEmptyScreen() {
        binding.emptyScreen.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyScreen() {
        binding.emptyScreen.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        binding.progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        binding.progress.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching the view from the controller and nulling it means the next view creation
        // builds a new controller.
        if (null != controller) {
            controller.onLossView();
            controller = null;
        }
    }

    protected abstract void bindEmptyScreen(EmptyScreenWidget emptyScreen);

    @Override
    public boolean clearStackBeforeOpen() {
        return true;
    }

    protected abstract RequestsControllerOperations<RequestsListViewOperations> createController();
}
