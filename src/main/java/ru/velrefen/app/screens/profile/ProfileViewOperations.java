package ru.velrefen.app.screens.profile;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.domain.models.user.User;

/**
 * View of the profile: user data, addresses, ESIA binding and the edit panels.
 */
public interface ProfileViewOperations extends MVC.ViewOperations {

    void setVisibilityAddAccount(Boolean flag);

    void showSuccessRepeatSendEmail();

    void addPersonalAccount();

    void showEditUserNameDialog(User user);

    void showEditPhoneDialog(User user);

    void showEditEmailDialog(User user);

    void showUserInfo(User user);

    /**
     * ESIA is not bound: offers to bind it.
     */
    void showUnbindEsia();

    /**
     * ESIA is bound: offers to unbind it.
     */
    void showBindEsia();

    void showConfigurationItemsInfo(ConfigurationItemsList configurationItemsList, String activeConfigurationItemId);

    void profileDeleted();
}
