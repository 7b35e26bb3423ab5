/*
 * Drives the screen of one service category. On each view attach it fetches the user if not yet
 * known, and it either redraws the cached category or loads it. A category from setFakeService is
 * used as it is; otherwise the category is fetched for the chosen address. So setServiceId,
 * setFakeService and setConfigurationItem must come before onTakeView. The user and the category
 * arrive asynchronously in either order, so the debt notice is checked when each of them arrives.
 */
package ru.velrefen.app.screens.services.list;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.user.UserInfo;

/**
 * Loads one category with its services for the chosen address, and the user, whose debts may
 * close services blocked for debtors. A category made on the device (id -1) is shown as given.
 */
public class CategoryController<V extends CategoryViewOperations> extends BaseController<V>
        implements CategoryControllerOperations<V> {

    /**
     * Lets the list lay its rows out before the screen scrolls to the focused one.
     */
    private static final int SCROLL_DELAY_MS = 300;

    private final ServiceModelOperations serviceModel = new ServiceModel();
    private final UserModel userModel = new UserModel();

    /**
     * -1 means there is no server category; loadCategory then falls back to fakeService.
     */
    private long serviceId = -1;
    private Service fakeService;
    /**
     * -1 means there is nothing to scroll to.
     */
    private long focusedServiceId = -1;
    private ConfigurationItem configurationItem;
    private Service category;
    private UserInfo userInfo;
    /**
     * Starts true, so the first toggle (made when the description page has loaded) collapses it.
     */
    private boolean showFullDescription = true;

    @Override
    public void onTakeView(V view, boolean fromSaveInstanceState) {
        super.onTakeView(view, fromSaveInstanceState);
        // The user is kept across view changes, so a successful fetch happens once. A failed fetch
        // leaves the user null, and the next attach tries again.
        if (userInfo == null) {
            userModel.getUserInfo(info -> {
                userInfo = info;
                // The category may not be loaded yet when the user arrives. In that case
                // showCategory makes this check once the category is there.
                if (category != null && isDebtor() && category.isBlockedForDebtors() && isViewAttached()) {
                    getView().showDebtInfo();
                }
            }, e -> handleError(e, true, null));
        }
        if (category != null) {
            showCategory();
        } else {
            loadCategory();
        }
    }

    private void loadCategory() {
        // With no server id and no fake category, the screen stays empty.
        if (serviceId == -1) {
            if (fakeService != null) {
                category = fakeService;
                showCategory();
            }
            return;
        }
        // Services are fetched per address, so nothing loads until an address is set. The next
        // attach retries, because the category is still null.
        if (configurationItem == null) {
            return;
        }
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        // The result replaces the cached category and is drawn only if a view is attached when it
        // arrives.
        serviceModel.getServices(configurationItem.getId(), serviceId, root -> {
            category = root;
            if (isViewAttached()) {
                getView().hideLoadingDialog();
            }
            showCategory();
        }, this::handleError);
    }

    /**
     * The services go to the list first, so that the category header can scroll to the focused
     * one.
     */
    private void showCategory() {
        if (!isViewAttached() || category == null) {
            return;
        }
        List<Object> items = new ArrayList<>();
        // A category without children shows an empty list instead of failing.
        if (category.getChildren() != null) {
            items.addAll(category.getChildren());
        }
        getView().showData(items);
        // Every redraw restarts the toggle from its initial value, so the user's last expand or
        // collapse is not carried over.
        showFullDescription = true;
        getView().showService(category);
        if (userInfo != null && isDebtor() && category.isBlockedForDebtors()) {
            getView().showDebtInfo();
        }
    }

    private boolean isDebtor() {
        // A user without debtor info counts as not a debtor.
        return userInfo != null && userInfo.getDebtorInfo() != null && userInfo.getDebtorInfo().isDebtor();
    }

    @Override
    public void showFullSubcategoryDescription() {
        // The value is flipped before it is shown: starting from true, the first call passes false
        // and the second passes true.
        showFullDescription = !showFullDescription;
        if (isViewAttached()) {
            getView().showFullSubcategoryDescription(showFullDescription);
        }
    }

    @Override
    public void serviceClicked(Service service) {
        if (!isViewAttached()) {
            return;
        }
        // For a debtor, a blocked service opens the debt notice instead of its card.
        if (isDebtor() && service.isBlockedForDebtors()) {
            getView().showDebtInfo();
        } else {
            getView().showServiceInfo(service, configurationItem);
        }
    }

    @Override
    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void setFakeService(Service service) {
        this.fakeService = service;
    }

    @Override
    public void setFocusedServiceId(long serviceId) {
        // A recreated screen reads -1 here, since the extra is removed once read.
        if (serviceId != -1) {
            this.focusedServiceId = serviceId;
        }
    }

    @Override
    public void setConfigurationItem(ConfigurationItem configurationItem) {
        this.configurationItem = configurationItem;
    }

    @Override
    public void scrollToFocusedService(List<Object> items) {
        // The first Service whose id matches wins. The id is cleared before scrolling, so the
        // scroll happens once. If the service is not among the items, the id is kept for a later
        // list.
        if (focusedServiceId == -1 || !isViewAttached()) {
            return;
        }
        for (Object item : items) {
            if (item instanceof Service && ((Service) item).getId() == focusedServiceId) {
                focusedServiceId = -1;
                getView().scrollToService((Service) item, SCROLL_DELAY_MS);
                return;
            }
        }
    }
}
