/*
 * Shows the services screen as a single list: an address header item, a strip of root categories
 * and the services of the selected category. A controller is taken from the field, from StateSaver
 * under TAG, or created new when the view is built. It is handed back to StateSaver on detach, so
 * it outlives fragment recreation. Adapter clicks, pull-to-refresh and dropdown picks go to the
 * controller. It answers through the ServicesViewOperations methods here: showAddress,
 * showServices, loading state and the open-screen calls.
 */
package ru.velrefen.app.screens.services.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.DropDownDialog;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.app.screens.services.list.view_holders.ServiceAndCategoryListAdapter;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.ServicesRootCategories;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.ScreensHelper;
import ru.velrefen.helpers.analytics.AppEvent;
import ru.velrefen.matreshkacity.android.R;

public class ServicesFragment extends PlaceholderFragment implements ServicesViewOperations, DropDownDialog.DropDownDialogActionListener {

    public static final String TAG = ServicesFragment.class.getName();

    protected ServicesControllerOperations<ServicesViewOperations> controller;
    private View progress;
    private ServiceAndCategoryListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StateSaver<ServicesControllerOperations<ServicesViewOperations>> stateSaver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the search menu item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View contentView) {
        progress = contentView.findViewById(R.id.progress);
        RecyclerView rvServices = (RecyclerView) contentView.findViewById(ru.velrefen.R.id.services);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout on updates.
        rvServices.setHasFixedSize(true);
        rvServices.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must run before the adapter is built, because the adapter constructor and its listeners
        // read from the controller.
        initController(savedInstanceState);
        adapter = new ServiceAndCategoryListAdapter(requireActivity().getLayoutInflater(),
                controller.showServiceCategory(), controller.showServicePrice() );
        // These method references capture the controller object present now, while the lambdas on
        // the address and refresh listeners read the field each time they fire.
        adapter.setOnServiceClickListener(controller::onServiceClicked);
        adapter.setOnCategoryClickListener(controller::categorySelected);
        adapter.setOnServiceRootCategoryClickListener(this::onRootCategoryClicked);
        adapter.setOnAddressClickListener(() -> controller.onAddressInputClicked());
        rvServices.setAdapter(adapter);
        swipeRefreshLayout = contentView.findViewById(ru.velrefen.R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refreshData());
        // Logged each time the view is created, not once per fragment instance.
        AnalyticsHelper.trackEvent(new AppEvent.ServiceOpen());
    }

    @Override
    public void showDropDownAddressDialog(List<ConfigurationItem> addressesList) {
        // Passes this fragment as the listener, so the picked item comes back through
        // onDropDownItemSelected.
        DropDownDialog.open(this, addressesList);
    }

    @Override
    public void onDropDownItemSelected(Object item) {
        // Items of any other type are ignored.
        if (item instanceof ConfigurationItem) {
            controller.setSelectedAddress((ConfigurationItem) item);
        }
    }

    /**
     * controllerRestored stays true when the field already held a controller or StateSaver
     * returned one; it is false only for a newly created one. onTakeView is told the view is being
     * restored if that flag or savedInstanceState says so.
     */
    protected void initController(Bundle savedInstanceState) {
        stateSaver = new StateSaver<>(requireActivity().getSupportFragmentManager());
        boolean controllerRestored = true;
        if (controller == null) {
            controller = stateSaver.get(TAG);
            if (controller == null) {
                controller = new ServicesController<>();
                controllerRestored = false;
            }
        }
        // Both ids default to -1 when the intent lacks them; removing the extras afterwards means
        // a later initController reads -1 instead of focusing the same item again.
        controller.setFocusedAddressId(Objects.requireNonNull(getMainActivity()).getIntent().getLongExtra(MainActivity.EXTRA_FOCUSED_ADDRESS_ID, -1));
        controller.setFocusedServiceId(getMainActivity().getIntent().getLongExtra(MainActivity.EXTRA_FOCUSED_SERVICE_ID, -1));
        getMainActivity().getIntent().removeExtra(MainActivity.EXTRA_FOCUSED_SERVICE_ID);
        getMainActivity().getIntent().removeExtra(MainActivity.EXTRA_FOCUSED_ADDRESS_ID);
        controller.onTakeView(this, controllerRestored || savedInstanceState != null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing on detach stores the controller before the fragment goes away, so the next
        // initController can take it back from StateSaver.
        releaseController();
    }

    /**
     * Detaches the view first, then stores the controller under TAG and clears the field, so a
     * second call does nothing.
     */
    protected void releaseController() {
        if (controller != null) {
            controller.onLossView();
            stateSaver.put(TAG, controller);
            controller = null;
        }
    }

    @Override
    public void showServices(Service currentCategory, List<Service> serviceList) {
        // Keeps only address items, so an address shown by showAddress stays at the top while the
        // rest of the list is rebuilt.
        Iterator<Object> iterator = adapter.getItems().iterator();
        while (iterator.hasNext()) {
            if (!(iterator.next() instanceof ConfigurationItem)) {
                iterator.remove();
            }
        }
        List<Service> categories = new ArrayList<>();
        List<Service> services = new ArrayList<>();
        // Only category entries are used; non-category entries in serviceList are dropped. With
        // categories A (a1, a2) and B (b1): a null currentCategory lists a1, a2, b1, while
        // currentCategory B lists only b1.
        for (Service service : serviceList) {
            if (service.isCategory()) {
                categories.add(service);
                if (currentCategory == null || service.equals(currentCategory))
                    services.addAll(service.getChildren());
            }
        }
        List<Object> result = new ArrayList<>(services);
        // The root category strip goes first in the new items, which are appended after any kept
        // address items.
        result.add(0, new ServicesRootCategories(categories, currentCategory));
        adapter.addItems(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openCategoryScreen(Service category, ConfigurationItem address) {
        // Does nothing when either argument is null.
        if (category != null && address != null) {
            // A category without subcategories opens CategoryActivity; otherwise the subcategory
            // list is shown inside the main activity with the same id and address keys in a
            // Bundle.
            if (!category.hasSubcategory()) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra(CategoryActivity.EXTRA_SERVICE_ID, category.getId());
                intent.putExtra(ServiceInfoActivity.EXTRA_ADDRESS, address);
                startActivity(intent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong(CategoryActivity.EXTRA_SERVICE_ID, category.getId());
                bundle.putParcelable(ServiceInfoActivity.EXTRA_ADDRESS, address);
                getMainActivity().showScreen(NavigationFragmentScreen.FRAGMENT_SUBCATEGORY_LIST, bundle);
            }
        }
    }

    @Override
    public void showAddress(ConfigurationItem address) {
        // Replaces all adapter content with the one address item; categories and services
        // disappear until the next showServices.
        List<Object> list = new ArrayList<>(1);
        list.add(address);
        adapter.clear();
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Also stops the pull-to-refresh spinner, which showLoading never starts.
        swipeRefreshLayout.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        return getString(ru.velrefen.R.string.services);
    }

    @Override
    public int getLayoutId() {
        return ru.velrefen.R.layout.fragment_services;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ru.velrefen.R.id.search) {
            Objects.requireNonNull(getMainActivity()).showScreen(NavigationFragmentScreen.FRAGMENT_SERVICES_SEARCH);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getMenuId() {
        return ru.velrefen.R.menu.search_menu;
    }

    @Override
    public void showServiceInfo(Service service, ConfigurationItem address) {
        if (service != null && address != null) {
            // "SOURCE_MAIN" is passed to ScreensHelper as the source of this opening.
            Intent intent = ScreensHelper.getServiceInfoIntent(getActivity(), service, address, "SOURCE_MAIN");
            startActivity(intent);
        }
    }

    private void onRootCategoryClicked(Service category) {
        // The category name is logged before the selection reaches the controller.
        AnalyticsHelper.trackEvent(new AppEvent.ServiceCategory(category.getName()));
        controller.setSelectedRootCategory(category);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return true;
    }

    @Override
    public boolean showBackButton() {
        return false;
    }
}
