/*
 * Gives the agreement controller its one user action, a press of the agree button.
 */
package ru.velrefen.app.screens.bills.finance_summary.email_agreement;

import ru.velrefen.app.screens._base.controller.MVC;

public interface EmailAgreementControllerOperations<V extends EmailAgreementViewOperations>
        extends MVC.ControllerOperations<V> {

    void agreePressed();
}
