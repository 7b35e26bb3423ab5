/*
 * Calls the tenant-form controller makes on its screen: refill the fields from the registration
 * data, switch the next button, show or hide the license link, and open the agreement or
 * confirmation screen.
 */
package ru.velrefen.app.screens.autoverification.tenant_info;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.RegistrationData;

/**
 * View of the tenant form of the registration by account.
 */
public interface TenantInfoViewOperations extends MVC.ViewOperations {
    void showAgreementActivity(RegistrationData registrationData);

    void showRegistrationData(RegistrationData registrationData);

    void setNextButtonEnabled(boolean enabled);

    void setLicenseVisible(boolean visible);

    void showConfirmationScreen(RegistrationData registrationData);
}
