/*
 * The screen calls these operations on its controller: run a query, show the address picker, and
 * read or set the selected address that the results belong to.
 */
package ru.velrefen.app.screens.services.search;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;

/**
 * Controller of the services search.
 */
public interface ServicesSearchControllerOperations<V extends ServicesSearchViewOperations> extends MVC.ControllerOperations<V> {

    void search(String searchQuery);

    ConfigurationItem getSelectedItem();

    void setSelectedAddress(ConfigurationItem models);

    void onAddressInputClicked();
}
