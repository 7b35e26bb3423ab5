/*
 * Backs the service search screen by loading the user's addresses, tracking which one is selected
 * and running searches scoped to that address's id. onTakeView resets the selection to the first
 * address and reloads the list. Once loaded, the list is shown through showAddress, but only when
 * there is more than one address. search records a start time that each response must still match,
 * so answers to superseded queries are dropped.
 */
package ru.velrefen.app.screens.services.search;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.ServicesSearchModel;
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.helpers.AnalyticsHelper;

public class ServicesSearchController<V extends ServicesSearchViewOperations> extends BaseController<V> implements ServicesSearchControllerOperations<V> {

    /**
     * Empty until loadAddresses completes; while it is empty getSelectedItem returns null, and
     * search does nothing.
     */
    private List<ConfigurationItem> cachedConfigurationItems = new ArrayList<>();
    private int selectedAddressInd = 0;
    private ServicesSearchModel searchModel = new ServicesSearchModel();
    private final ConfigurationItemInfoModelOperations configurationItemInfoModel = new ConfigurationItemInfoModel();
    /**
     * Millisecond timestamp of the newest search. Each response compares it with the value
     * captured at its own start.
     */
    private long lastRequestStartTime;

    ServicesSearchController() {

    }

    @Override
    public void onTakeView(V view, boolean reloadData) {
        super.onTakeView(view, reloadData);
        // Every new view starts from the first address, whatever was selected before.
        selectedAddressInd = 0;
        loadAddresses();
    }

    @Override
    public void search(String searchQuery) {
        AnalyticsHelper.sendEvent("Каталог услуг",
                "service_search: Отправлен поисковый запрос",
                searchQuery.toLowerCase());
        // Without a selected address no request is made and no loading indicator is shown.
        ConfigurationItem model = getSelectedItem();
        if (model != null) {
            getView().showLoading();
            lastRequestStartTime = new Date().getTime();
            long queryStartTime = lastRequestStartTime;
            searchModel.search(model.getId(), searchQuery, services -> {
                // A response for "abc" started at t=1000 is ignored when "abcd" started at t=1500,
                // because 1000 no longer equals lastRequestStartTime.
                if (isViewAttached() && queryStartTime == lastRequestStartTime) {
                    getView().hideLoading();
                    getView().showResults(services);
                }
            }, error -> handleError(error, true, null));
        }
    }

    private void loadAddresses() {
        configurationItemInfoModel.loadConfigurationItemsList(this::onAddressesLoaded, this::handleError);
    }

    @Override
    public ConfigurationItem getSelectedItem() {
        // Returns null whenever the index is beyond the list, for example index 0 on an empty
        // list.
        return cachedConfigurationItems.size() > selectedAddressInd ? cachedConfigurationItems.get(selectedAddressInd) : null;
    }

    @Override
    public void setSelectedAddress(ConfigurationItem models) {
        // Matches by id rather than by object identity, so an item from the dialog selects its
        // cached counterpart; an unknown id leaves the selection unchanged.
        int addressIndex = -1;
        for (int i = 0; i < cachedConfigurationItems.size(); i++) {
            ConfigurationItem currentModel = cachedConfigurationItems.get(i);
            if (models.getId() == currentModel.getId()) {
                addressIndex = i;
                break;
            }
        }

        // The address row is redrawn only when the selection actually changes to a cached item.
        if (addressIndex != -1 && selectedAddressInd != addressIndex) {
            selectedAddressInd = addressIndex;
            showAddresses();
        }
    }

    @Override
    public void onAddressInputClicked() {
        if (isViewAttached()) {
            getView().showDropDownAddressDialog(cachedConfigurationItems);
        }
    }

    private void onAddressesLoaded(ConfigurationItemsList list) {
        // Replaces the cache without resetting selectedAddressInd, which getSelectedItem then
        // reads against the new list.
        cachedConfigurationItems = list.getConfigurationItems();
        if (isViewAttached())
            getView().hideLoading();
        showAddresses();
    }

    private void showAddresses() {
        // A single address is never shown.
        if (cachedConfigurationItems.size() > 1 && isViewAttached()) {
            getView().showAddress(getSelectedItem());
        }
    }

}
