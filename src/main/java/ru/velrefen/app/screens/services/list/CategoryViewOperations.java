package ru.velrefen.app.screens.services.list;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;

/**
 * View of one category and its services.
 */
public interface CategoryViewOperations extends MVC.ViewOperations {

    void showData(List<Object> items);

    void showServiceInfo(Service service, ConfigurationItem item);

    void scrollToService(Service service, int delay);

    /**
     * The category itself: name, picture, price and description.
     */
    void showService(Service currentService);

    void showFullSubcategoryDescription(boolean isShowFullDescription);

    /**
     * The category is closed to debtors and the user is one.
     */
    void showDebtInfo();
}
