package ru.velrefen.app.screens.services.list;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;

/**
 * Controller of one category and its services.
 */
public interface CategoryControllerOperations<V extends CategoryViewOperations> extends MVC.ControllerOperations<V> {

    /**
     * Switches the description between its short and its full height.
     */
    void showFullSubcategoryDescription();

    void serviceClicked(Service service);

    void setServiceId(long serviceId);

    /**
     * A category made on the device (the "other services" group), given whole.
     */
    void setFakeService(Service service);

    void setFocusedServiceId(long serviceId);

    void setConfigurationItem(ConfigurationItem configurationItem);

    /**
     * Scrolls to the service the screen was opened for, once it is among the shown items.
     */
    void scrollToFocusedService(List<Object> items);
}
