/*
 * Declares what the e-mail edit controller tells its panel: the address, empty or invalid field
 * errors and their clearing, an info dialog, and closing with the changed user.
 */
package ru.velrefen.app.screens.profile.edit.email;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.user.User;

public interface EditEmailViewOperations extends MVC.ViewOperations {

    void showEmail(String email);

    void showEmailFieldErrorEmpty();

    void hideEmailFieldError();

    void showEmailFieldErrorNotValid();

    void showInfoDialog();

    void closeScreenWithSuccess(User user);
}
