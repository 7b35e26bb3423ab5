/*
 * Controls the services list screen. It loads the user's addresses (configuration items), chooses
 * one, then fetches the service tree for that address and tells the view which root category is
 * selected. The order is fixed: onTakeView resets the selection and calls refreshData, which loads
 * addresses, and only then does onAddressesLoaded fetch services. The selected address index, the
 * cached address list and the cached service tree are shared by the view callbacks, so these
 * callbacks are meaningful only after those loads have completed.
 */
package ru.velrefen.app.screens.services.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.analytics.AppEvent;

public class ServicesController<V extends ServicesViewOperations> extends BaseController<V> implements ServicesControllerOperations<V> {
    final ServiceModelOperations servicesModel = new ServiceModel();
    private final ConfigurationItemInfoModelOperations configurationItemInfoModel = new ConfigurationItemInfoModel();
    /**
     * Set only by the getServices callback; showCurrentService reads it and assumes it has been
     * filled.
     */
    Service cachedServicesTree;

    /**
     * Index into cachedConfigurationItems; showAddresses resets it to 0 when it falls out of
     * range.
     */
    private int selectedAddressInd = 0;
    private Service currentRootService;
    private long focusedAddressId = -1;
    private long focusedServiceId = -1;
    private List<ConfigurationItem> cachedConfigurationItems;

    ServicesController(){
    }

    @Override
    public void onTakeView(V view, boolean restored) {
        super.onTakeView(view, restored);

        // Each attach starts with no root category and the first address, so a reattached view
        // always gets a fresh load.
        currentRootService = null;
        selectedAddressInd = 0;

        refreshData();
    }

    @Override
    public void refreshData() {
        loadAddresses();
    }

    @Override
    public void setFocusedAddressId(long addressId) {
        focusedAddressId = addressId;
    }

    @Override
    public void setFocusedServiceId(long serviceId) {
        focusedServiceId = serviceId;
    }

    @Override
    public boolean showServicePrice() {
        return LocalRepository.getInstance().isShowPriceService();
    }

    @Override
    public boolean showServiceCategory() {
        return LocalRepository.getInstance().isShowServiceSmallCategory();
    }

    @Override
    public void getServices() {
        if (isViewAttached()) {
            getView().showLoading();
        }

        ConfigurationItem configurationItem = getSelectedItem();
        // With no cached addresses there is nothing to query, so the loading indicator is simply
        // hidden.
        if (configurationItem != null) {
            servicesModel.getServices(
                    configurationItem.getId(),
                    root -> {
                        cachedServicesTree = root;

                        if (isViewAttached()) {
                            getView().hideLoading();
                        }

                        List<Service> services = cachedServicesTree.getChildren();
                        // A focused id is matched only against top-level children; one not found
                        // there is dropped and the services are shown with none selected.
                        if (focusedServiceId > -1) {
                            if (services != null) {
                                for (Service sub : services) {
                                    if (focusedServiceId == sub.getId()) {
                                        focusedServiceId = -1;
                                        setSelectedRootCategory(sub);
                                        break;
                                    }
                                }
                            }
                            if (focusedServiceId > -1) {
                                focusedServiceId = -1;
                                showCurrentService();
                            }
                        } else {
                            // With no focus request, the first child becomes the root category.
                            // This selects it rather than clearing it, because currentRootService
                            // was reset to null beforehand.
                            if (services != null && !services.isEmpty()) {
                                setSelectedRootCategory(services.get(0));
                            } else {
                                showCurrentService();
                            }
                        }
                    },
                    this::handleError);
        } else if (isViewAttached()) {
            getView().hideLoading();
        }
    }

    @Override
    public void showCurrentService() {
        List<Service> services = cachedServicesTree.getChildren();
        if (services == null) {
            return;
        }

        // Services outside any category are grouped under a synthetic "other services" category with id -1
        List<Service> otherServices = new ArrayList<>();
        for (Service service : services) {
            if (service.getId() == -1) {
                // An entry with id -1 is the synthetic category added by an earlier call; the
                // tree's own list was changed in place. Clearing the list stops a second copy from
                // being added.
                otherServices.clear();
                break;
            } else if (!service.isCategory()) {
                otherServices.add(service);
            }
        }

        if (!otherServices.isEmpty()) {
            Service service = new Service();
            service.setId(-1);
            service.setCategory(true);
            service.setName(App.getContext().getString(R.string.other_services));
            service.setChildren(otherServices);

            // Appends directly to the cached tree's list, so the synthetic category stays there
            // for later calls.
            services.add(service);
        }

        if (LocalRepository.getInstance().isMoe()) {
            Collections.sort(services, new Service.ServiceComparator());
        }

        if (isViewAttached()) {
            getView().showServices(
                    currentRootService,
                    services);
        }
    }

    @Override
    public void onAddressInputClicked() {
        if (isViewAttached()) {
            getView().showDropDownAddressDialog(cachedConfigurationItems);
        }
    }

    @Override
    public void onServiceClicked(Service service) {
        AnalyticsHelper.trackEvent(new AppEvent.ServiceSelected(service.getName()));

        ConfigurationItem selected = getSelectedItem();
        if (selected != null && isViewAttached()) {
            getView().showServiceInfo(service, selected);
        }
    }

    @Override
    public void setSelectedAddress(ConfigurationItem info) {
        // Expects addresses to have been loaded, since it walks cachedConfigurationItems. An
        // address missing from the cache, or the one already selected, changes nothing.
        int index = -1;
        for (int i = 0; i < cachedConfigurationItems.size(); i++) {
            if (info.getId() == cachedConfigurationItems.get(i).getId()) {
                index = i;
                break;
            }
        }

        // Services are reloaded only when the selected index actually changes to a cached item.
        if (index != -1 && selectedAddressInd != index) {
            selectedAddressInd = index;

            showAddresses();

            // Clears the root category so the reload selects the new address's first child instead
            // of keeping a service from the old tree.
            currentRootService = null;
            getServices();
        }
    }

    @Override
    public void setSelectedRootCategory(Service service) {
        // Compares by reference: picking the current root category again clears the selection, and
        // any other service replaces it.
        if (currentRootService == service) {
            currentRootService = null;
        } else {
            currentRootService = service;
        }

        showCurrentService();
    }

    @Override
    public void categorySelected(Service parent) {
        ConfigurationItem selected = getSelectedItem();
        if (selected != null && isViewAttached()) {
            AnalyticsHelper.trackEvent(new AppEvent.ServiceSubcategory(parent.getName()));
            getView().openCategoryScreen(parent, selected);
        }
    }

    private ConfigurationItem getSelectedItem() {
        if (cachedConfigurationItems == null || cachedConfigurationItems.isEmpty()) {
            return null;
        }

        return cachedConfigurationItems.get(selectedAddressInd);
    }

    private void showAddresses() {
        // Handles a reloaded list that is shorter than before. Example: index 3 with 2 items falls
        // back to 0.
        if (selectedAddressInd >= cachedConfigurationItems.size()) {
            selectedAddressInd = 0;
        }

        // The address is shown only when there is a choice between two or more.
        if (cachedConfigurationItems.size() > 1 && isViewAttached()) {
            getView().showAddress(getSelectedItem());
        }
    }

    private void loadAddresses() {
        configurationItemInfoModel.loadConfigurationItemsList(this::onAddressesLoaded, this::handleError);
    }

    private void onAddressesLoaded(ConfigurationItemsList list) {
        cachedConfigurationItems = list.getConfigurationItems();

        if (isViewAttached()) {
            getView().hideLoading();
        }

        // Without a focused address, the user's stored base item is selected if it is present in
        // the list; otherwise the index stays where onTakeView left it. The stored id must parse
        // as a long. A focused address is used once and then cleared when matched.
        if (focusedAddressId <= -1 && LocalRepository.getInstance().getUserBaseConfigurationItemId() != null) {
            long baseId = Long.parseLong(LocalRepository.getInstance().getUserBaseConfigurationItemId());

            for (int i = 0; i < cachedConfigurationItems.size(); i++) {
                if (baseId == cachedConfigurationItems.get(i).getId()) {
                    selectedAddressInd = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < cachedConfigurationItems.size(); i++) {
                if (focusedAddressId == cachedConfigurationItems.get(i).getId()) {
                    selectedAddressInd = i;
                    focusedAddressId = -1;
                    break;
                }
            }
        }
        showAddresses();
        getServices();
    }
}
