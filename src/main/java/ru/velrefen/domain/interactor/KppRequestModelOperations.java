/*
 * Creates a request from a NewKppRequestModel and hands the resulting Request to the listener.
 * Failures go to OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.NewKppRequestModel;
import ru.velrefen.domain.models.Request;

public interface KppRequestModelOperations extends MVC.ModelOperations {

    interface KppRequestListener {
        void onRequestCreated(Request request);
    }

    void createRequest(NewKppRequestModel requestModel, KppRequestListener listener, OnErrorListener errorListener);
}
