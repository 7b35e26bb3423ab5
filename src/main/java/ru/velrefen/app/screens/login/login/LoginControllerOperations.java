/*
 * Calls from the phone sign-in screen: store the typed phone, send it, and react to the
 * user-not-found button.
 */
package ru.velrefen.app.screens.login.login;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the phone sign-in screen.
 */
public interface LoginControllerOperations<V extends LoginViewOperations> extends MVC.ControllerOperations<V> {
    void setPhone(String phone);

    void sendPhone();

    void userNotFoundButtonClicked();
}
