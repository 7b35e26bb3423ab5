package ru.velrefen.app.screens.services.list;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;

/**
 * View of the services catalogue.
 */
public interface ServicesViewOperations extends MVC.ViewOperations {

    void showLoading();

    void hideLoading();

    /**
     * The root categories, with the children of the selected one (of all when none is selected).
     */
    void showServices(Service currentCategory, List<Service> serviceList);

    void showDropDownAddressDialog(List<ConfigurationItem> addressesList);

    void showServiceInfo(Service service, ConfigurationItem address);

    void openCategoryScreen(Service category, ConfigurationItem address);

    void showAddress(ConfigurationItem address);
}
