/*
 * Declares the name-editing controller: the panel feeds it each name field as it changes and calls
 * nextClicked when next is pressed.
 */
package ru.velrefen.app.screens.profile.edit.username;

import ru.velrefen.app.screens._base.controller.MVC;

public interface EditUserNameControllerOperations<V extends EditUserNameViewOperations> extends MVC.ControllerOperations<V> {

    void setFirstName(String firstName);

    void setLastName(String lastName);

    void setPatronymicName(String patronymic);

    void nextClicked();
}
