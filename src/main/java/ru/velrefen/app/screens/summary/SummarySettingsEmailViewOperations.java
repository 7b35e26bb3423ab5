package ru.velrefen.app.screens.summary;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * View of the receipt delivery settings: by mail or by e-mail, with the e-mail field.
 */
public interface SummarySettingsEmailViewOperations extends MVC.ViewOperations {

    /**
     * A null e-mail selects delivery by mail.
     */
    void setInitialState(String email);

    void hideEmailFieldError();

    void showEmailFieldErrorEmpty();

    void showEmailFieldErrorNotValid();

    void fillEmail(String email);

    void closeScreen();

    void showInfoDialog();
}
