package ru.velrefen.app.screens.login.agreement;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the agreement screen; it loads the text when it takes the view.
 */
public interface AgreementControllerOperations<V extends AgreementViewOperations> extends MVC.ControllerOperations<V> {
}
