package ru.velrefen.app.screens.login.confirm_code;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the code-confirmation screens: takes the typed code, asks for a new code and signs in.
 */
public interface ConfirmCodeControllerOperations<V extends ConfirmCodeViewOperations> extends MVC.ControllerOperations<V> {
    void setPassword(String password);

    void getConfirmationCodeAgain();

    void auth();

    void resetPassword();
}
