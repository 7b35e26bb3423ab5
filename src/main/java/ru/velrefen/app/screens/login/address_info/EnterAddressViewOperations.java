/*
 * Calls the address controller makes back on its screen: fill the fields from saved data or a
 * default city, offer city and street suggestions, switch the next button, warn about a missing
 * flat, and open the name step or the address request form.
 */
package ru.velrefen.app.screens.login.address_info;

import java.util.List;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.City;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.Street;

/**
 * View of the address step of the older registration.
 */
public interface EnterAddressViewOperations extends MVC.ViewOperations {
    void showData(RegistrationData registrationData);

    void showDefaultCity(City city);

    void showAutoCompletedStreets(List<Street> streets);

    void showAutoCompletedCities(List<City> cities);

    void showTenantRegistrationScreen(RegistrationData registrationData);

    void showAddAddressScreen(RegistrationData registrationData);

    void setNextButtonEnabled(boolean isEnabled);

    void showNoFlatWarning();
}
