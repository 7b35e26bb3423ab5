package ru.velrefen.app.screens.login.address_info;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the address step: keeps the typed address, suggests cities and streets, checks the
 * address on the server.
 */
public interface EnterAddressControllerOperations<V extends EnterAddressViewOperations> extends MVC.ControllerOperations<V> {
    void setCity(String city);

    void setStreet(String street);

    void setHouse(String house);

    void setBuilding(String building);

    void setFlat(String flat);

    void autoCompleteStreets(String query);

    void autoCompleteCities(String query);

    void nextClicked();

    void register();
}
