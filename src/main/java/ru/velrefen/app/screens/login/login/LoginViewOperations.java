package ru.velrefen.app.screens.login.login;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.RegistrationData;
import ru.velrefen.domain.models.RegistrationSettings;

/**
 * View of the phone sign-in screen: it confirms a known phone or leads into one of the registration
 * flows the server's settings allow.
 */
public interface LoginViewOperations extends MVC.ViewOperations {
    void setSendButtonEnabled(boolean isEnabled);

    void confirm(RegistrationData registrationData);

    void showRegistrationWithVerification(RegistrationData registrationData, Boolean isLsDefineApiUri);

    void openRegistrationScreen(RegistrationData registrationData);

    void showRegistrationRequest(RegistrationSettings settings);

    void callToManager(String contactValue);

    void mailToManager(String contactValue);

    void openRegistrationAddressesScreen(RegistrationSettings settings, RegistrationData registrationData);
}
