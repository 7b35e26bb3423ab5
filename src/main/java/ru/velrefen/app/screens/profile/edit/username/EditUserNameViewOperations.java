/*
 * View side of the user name edit screen: shows the user, switches the next button and reports the
 * updated name.
 */
package ru.velrefen.app.screens.profile.edit.username;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.user.User;

public interface EditUserNameViewOperations extends MVC.ViewOperations {

    void showUserInfo(User user);

    void setNextButtonEnabled(boolean enabled);

    void showUserNameUpdated(User user);
}
