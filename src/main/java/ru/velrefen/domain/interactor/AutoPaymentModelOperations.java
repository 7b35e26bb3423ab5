/*
 * Starts and stops auto payments and sets their e-mail. All three report the resulting AutoPayment
 * through AutoPaymentListener, and failures go to OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.AutoPaymentStartStopRequest;

public interface AutoPaymentModelOperations extends MVC.ModelOperations {

    interface AutoPaymentListener {
        void onAutoPaymentLoaded(AutoPayment autoPayment);
    }

    void start(AutoPaymentStartStopRequest request, AutoPaymentListener listener, OnErrorListener errorListener);

    /**
     * Uses the same request type as start.
     */
    void stop(AutoPaymentStartStopRequest request, AutoPaymentListener listener, OnErrorListener errorListener);

    /**
     * Identified by an int id rather than by the request object that start and stop take.
     */
    void setEmailAutoPayment(int autoPaymentId, String email, AutoPaymentListener listener, OnErrorListener errorListener);
}
