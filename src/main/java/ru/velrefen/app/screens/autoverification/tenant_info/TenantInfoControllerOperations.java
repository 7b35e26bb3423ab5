/*
 * Calls the tenant form makes on its controller. Each name, email and birth date edit is passed in
 * as entered, and then next or the license link moves the flow on.
 */
package ru.velrefen.app.screens.autoverification.tenant_info;

import java.util.Date;
import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the tenant form of the registration by account.
 */
public interface TenantInfoControllerOperations<V extends TenantInfoViewOperations> extends MVC.ControllerOperations<V> {
    void setFirstName(String firstName);

    void setLastName(String lastName);

    void setMiddleName(String middleName);

    void setEmail(String email);

    void setBirthDate(Date date);

    boolean isMoe();

    void nextClicked();

    void licenseClicked();
}
