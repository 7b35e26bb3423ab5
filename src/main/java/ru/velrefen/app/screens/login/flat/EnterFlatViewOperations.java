package ru.velrefen.app.screens.login.flat;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.RegistrationData;

/**
 * View of the flat-number step of the older registration.
 */
public interface EnterFlatViewOperations extends MVC.ViewOperations {
    void showData(RegistrationData registrationData);

    void showTenantRegistrationScreen(RegistrationData registrationData);

    void showNoFlatWarning();
}
