/*
 * Calls from the name step: store the last, first and patronymic names as typed, go on with Next,
 * and open the licence text.
 */
package ru.velrefen.app.screens.login.tenant_info;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the name step.
 */
public interface TenantInfoControllerOperations<V extends TenantInfoViewOperations> extends MVC.ControllerOperations<V> {
    void setLastName(String lastName);

    void setFirstName(String firstName);

    void setPatronymicName(String patronymicName);

    void nextClicked();

    void licenseClicked();
}
