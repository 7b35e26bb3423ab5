/*
 * The controller calls these operations on the search screen. They show or hide loading around a
 * request, list the services found, show the current address, and offer a dropdown of addresses to
 * pick from.
 */
package ru.velrefen.app.screens.services.search;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;

/**
 * View of the services search.
 */
public interface ServicesSearchViewOperations extends MVC.ViewOperations {

    void showLoading();

    void hideLoading();

    void showResults(List<Service> services);

    void showDropDownAddressDialog(List<ConfigurationItem> models);

    void showAddress(ConfigurationItem configurationItem);

    void search(String query);
}
