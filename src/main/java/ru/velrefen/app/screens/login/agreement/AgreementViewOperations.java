package ru.velrefen.app.screens.login.agreement;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * View of the personal-data agreement.
 */
public interface AgreementViewOperations extends MVC.ViewOperations {
    void setContent(String content);
}
