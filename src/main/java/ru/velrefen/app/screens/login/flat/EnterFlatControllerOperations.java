package ru.velrefen.app.screens.login.flat;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of the flat-number step.
 */
public interface EnterFlatControllerOperations<V extends EnterFlatViewOperations> extends MVC.ControllerOperations<V> {
    void setFlat(String flat);

    /**
     * skipFlat true goes on without a flat number.
     */
    void continueRegistration(boolean skipFlat);
}
