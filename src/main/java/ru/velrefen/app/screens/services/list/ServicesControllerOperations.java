/*
 * Declares how the services catalogue screen talks to its controller. It covers loading and
 * refreshing the services, choosing an address and a root category, and reporting taps on services
 * and categories. It also carries the address and the service to focus on when the screen opens.
 */
package ru.velrefen.app.screens.services.list;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;

/**
 * Controller of the services catalogue.
 */
public interface ServicesControllerOperations<V extends ServicesViewOperations> extends MVC.ControllerOperations<V> {

    void refreshData();

    void setFocusedAddressId(long addressId);

    void setFocusedServiceId(long serviceId);

    boolean showServicePrice();

    boolean showServiceCategory();

    void getServices();

    void showCurrentService();

    void onAddressInputClicked();

    void onServiceClicked(Service service);

    void setSelectedAddress(ConfigurationItem info);

    void setSelectedRootCategory(Service service);

    void categorySelected(Service parent);
}
