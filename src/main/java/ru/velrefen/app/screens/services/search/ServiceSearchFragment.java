/*
 * Hosts the service search screen: a SearchView whose typing is debounced into searches, and a
 * RecyclerView that shows an address row above the results. The fragment is the view side of
 * ServicesSearchController. It forwards queries, address clicks and drop-down choices to the
 * controller, and the controller calls back showLoading, showResults, showAddress and
 * showDropDownAddressDialog. Choosing an address runs the chain onDropDownItemSelected,
 * setSelectedAddress, showAddress, and then a new search for the current query. Tapping a result
 * opens either a nested category screen or the service details activity, carrying the selected
 * address.
 */
package ru.velrefen.app.screens.services.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens._base.ui.dialog.DropDownDialog;
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.app.screens.services.list.view_holders.ServicesSearchResultAdapter;
import ru.velrefen.app.widgets.NavigationSections;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.adapter_items.NoServicesFound;
import ru.velrefen.domain.models.adapter_items.ServiceExtraButton;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.ImagesHelper;
import ru.velrefen.helpers.analytics.AppEvent;

public class ServiceSearchFragment extends PlaceholderFragment implements ServicesSearchViewOperations, DropDownDialog.DropDownDialogActionListener {

    public static final String TAG = "ru.velrefen.app.screens.services.search.ServiceSearchFragment";
    /**
     * Each text change removes any pending QUERY_MSG and posts a new one this many milliseconds
     * later. With keystrokes 200 ms apart, only one search fires, 500 ms after the last key.
     */
    private final static int INPUT_SEARCH_DELAY_MS = 500;
    /**
     * A two-character query such as "ab" is ignored, and "abc" is sent.
     */
    private final static int MIN_QUERY_LENGTH = 3;
    /**
     * Handler message code for the debounced search, and the code removed in onDetach so no search
     * fires after detach.
     */
    private final int QUERY_MSG = 4334;
    private ProgressBar resultsProgress;
    private RecyclerView resultsRecyclerView;
    private ServicesSearchResultAdapter adapter;
    private SearchView searchView;
    private Handler queryHandler;
    /**
     * Created once per attachment and kept when the view is recreated, so onCreateViewCustom can
     * tell a surviving controller from a new one; onDetach releases it and sets it to null.
     */
    private ServicesSearchControllerOperations<ServicesSearchViewOperations> controller;

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        resultsProgress = view.findViewById(R.id.results_progress);
        resultsRecyclerView = view.findViewById(R.id.search_result_list);
        searchView = view.findViewById(R.id.search_view);
        ImageButton closeButton = view.findViewById(R.id.search_back_button);
        closeButton.setOnClickListener(v -> {
            getMainActivity().closeLastFragment();
        });
        closeButton.getDrawable().setColorFilter(ContextCompat.getColor(requireContext(), R.color.accent_main_button), PorterDuff.Mode.SRC_ATOP);
        // When the query field gains focus, the keyboard is shown 200 ms later rather than at
        // once.
        searchView.setOnQueryTextFocusChangeListener((queryView, b) -> {
            if (b) {
                queryView.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(queryView.findFocus(), 0);
                }, 200);
            }
        });
        searchView.requestFocusFromTouch();
        initRecyclerView();
        initSearch();

        // The handler reads the query when the message fires, so a search always uses the latest
        // text, not the text of the keystroke that scheduled it.
        queryHandler = new Handler(message -> {
            if (message.what == QUERY_MSG)
                search(searchView.getQuery().toString());
            return false;
        });

        // reloadData is true only when saved state exists and the controller outlived the previous
        // view. A fresh controller gets false even after a state restore.
        boolean viewAlreadyExist = true;
        if (controller == null) {
            controller = new ServicesSearchController<>();
            viewAlreadyExist = false;
        }
        controller.onTakeView(ServiceSearchFragment.this, savedInstanceState != null && viewAlreadyExist);

        AnalyticsHelper.sendScreenEvent("Поиск");
    }

    private void initRecyclerView() {
        resultsRecyclerView.setHasFixedSize(true);

        // Address-row clicks open the address drop-down through the controller, service clicks go
        // to openResult, and the extra button goes to openExtraServices.
        adapter = new ServicesSearchResultAdapter(requireActivity().getLayoutInflater());
        adapter.setOnAddressClickListener(() -> controller.onAddressInputClicked());
        adapter.setOnServiceClickListener(this::openResult);
        adapter.setOnExtraClickListener(this::openExtraServices);
        resultsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (queryHandler != null) {
            queryHandler.removeMessages(QUERY_MSG);
        }

        if (controller != null) {
            controller.onLossView();
            controller = null;
        }
    }

    @Override
    public void showDropDownAddressDialog(List<ConfigurationItem> models) {
        DropDownDialog.open(this, models);
    }

    @Override
    public void showAddress(ConfigurationItem configurationItem) {
        // Replaces every adapter item, old results included, with the single address row. It then
        // re-runs the search so the results match the newly selected address.
        List<Object> addressList = new ArrayList<>(1);
        addressList.add(configurationItem);
        adapter.setItems(addressList);
        adapter.notifyDataSetChanged();

        // This is the only place the search view is enabled again after initSearch disables it.
        setSearchEnable(true);
        search(searchView.getQuery().toString());
    }

    /**
     * Sets the text without submitting, then searches at once instead of waiting for the debounce;
     * the text change still schedules a debounced search.
     */
    public void setQueryAndSearch(String query) {
        searchView.setQuery(query, false);
        search(query);
    }

    @Override
    public void search(String query) {
        // Shorter or null queries are dropped silently and never reach the controller or
        // analytics.
        if (query != null && query.length() >= MIN_QUERY_LENGTH) {
            AnalyticsHelper.trackEvent(new AppEvent.ServiceSearch(query));
            controller.search(query);
        }
    }

    @Override
    public void showResults(List<Service> services) {
        // Keeps only ConfigurationItem entries, which form the address row, and drops the previous
        // results before the new ones are appended.
        Iterator<Object> iterator = adapter.getItems().iterator();
        while (iterator.hasNext()) {
            if (!(iterator.next() instanceof ConfigurationItem))
                iterator.remove();
        }

        List<Object> resultWithExtraButton = new ArrayList<>();
        // With no services, a single NoServicesFound placeholder is added. Otherwise the services
        // are followed by one extra button, so three services plus an address row give five items.
        if (services == null || services.isEmpty()) {
            resultWithExtraButton.add(new NoServicesFound());
        } else {
            resultWithExtraButton.addAll(services);
            resultWithExtraButton.add(new ServiceExtraButton());
        }

        adapter.addItems(resultWithExtraButton);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        resultsProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        resultsProgress.setVisibility(View.GONE);
    }

    private void initSearch() {
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setQueryHint(getHint());
        // The query is cleared before the listener is installed, so this reset schedules no
        // search.
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                queryHandler.removeMessages(QUERY_MSG);
                queryHandler.sendEmptyMessageDelayed(QUERY_MSG, INPUT_SEARCH_DELAY_MS);
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // These lookups style internal SearchView children by their appcompat ids, and each is
        // skipped when not found.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            Typeface medium = ResourcesCompat.getFont(requireContext(), R.font.regular);
            searchEditText.setTypeface(medium);
            searchEditText.setHintTextColor(ContextCompat.getColor(App.getContext(), R.color.on_bkg_main_header));
            searchEditText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.on_bkg_main_header));
        }

        View plateView = searchView.findViewById(R.id.search_plate);
        if (plateView != null) {
            plateView.setBackgroundResource(R.color.transparent);
        }

        View submitArea = searchView.findViewById(R.id.submit_area);
        if (submitArea != null) {
            submitArea.setBackgroundResource(R.color.transparent);
        }

        ImageView searchMagIcon = searchView.findViewById(R.id.search_mag_icon);
        if (searchMagIcon != null) {
            Drawable drawable = ImagesHelper.createColoredDrawable(getContext(), R.drawable.ic_search, R.color.accent_main_button);
            searchMagIcon.setImageDrawable(drawable);
        }

        View editFrame = searchView.findViewById(R.id.search_edit_frame);
        // Removes the edit frame's left margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editFrame.getLayoutParams();
        layoutParams.leftMargin = 0;
        editFrame.setLayoutParams(layoutParams);

        // Search stays disabled until the controller delivers an address through showAddress.
        setSearchEnable(false);
    }

    private void onAddressSelected(ConfigurationItem models) {
        controller.setSelectedAddress(models);
    }

    /**
     * Categories open a nested screen inside the main activity, and plain services open
     * ServiceInfoActivity with the service id and the controller's currently selected address.
     */
    private void openResult(Service service) {
        AnalyticsHelper.sendEvent("Каталог услуг",
                "service_search: Переход к карточке услуги из поиска",
                service.getName());

        if (service.isCategory()) {
            // Writes the service id into this fragment's own arguments bundle and passes that same
            // bundle on to the next screen.
            Bundle bundle = getArguments();
            bundle.putLong("ArgServiceId", service.getId());

            getMainActivity().showScreen(NavigationFragmentScreen.FRAGMENT_SPECIFIED_SERVICE, bundle);
        } else {
            Intent intent = new Intent(getActivity(), ServiceInfoActivity.class);
            intent.putExtra("startSource", "SOURCE_SEARCH");
            intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, service.getId());
            intent.putExtra(ServiceInfoActivity.EXTRA_ADDRESS, controller.getSelectedItem());
            startActivity(intent);
        }
    }

    /**
     * Switches the main navigation to the services section instead of opening a new screen.
     */
    private void openExtraServices() {
        getMainActivity().forceSelectSection(NavigationSections.SERVICES);
    }

    private void setSearchEnable(boolean enable) {
        searchView.setEnabled(enable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_services_search;
    }

    public String getHint() {
        return getActivity().getString(R.string.enter_service_name);
    }

    /**
     * The dialog returns plain objects, so only ConfigurationItem choices reach the controller.
     * The controller redraws the address row only if the choice differs from the current one.
     */
    @Override
    public void onDropDownItemSelected(Object object) {
        if (object instanceof ConfigurationItem)
            controller.setSelectedAddress((ConfigurationItem) object);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }
}
