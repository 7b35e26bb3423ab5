/*
 * What the agreement controller may ask of its screen: show the text, then close.
 */
package ru.velrefen.app.screens.bills.finance_summary.email_agreement;

import ru.velrefen.app.screens._base.controller.MVC;

public interface EmailAgreementViewOperations extends MVC.ViewOperations {

    void setContent(String agreement);

    void closeAgreement();
}
