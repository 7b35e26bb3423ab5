package ru.velrefen.app.screens.login.tenant_info;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.RegistrationData;

/**
 * View of the name step of the older registration.
 */
public interface TenantInfoViewOperations extends MVC.ViewOperations {
    void showAgreementActivity(RegistrationData registrationData);

    void setNextButtonEnabled(boolean enabled);

    void confirm(RegistrationData registrationData);
}
