/*
 * Declares the controller shared by payment widgets: it receives payment info, hears of success,
 * failure or cancellation, and exposes a nullable success flag.
 */
package ru.velrefen.app.screens.payment_widget;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.PaymentInfo;

public interface PaymentBaseWidgetControllerOperations<V extends PaymentBaseWidgetViewOperations> extends MVC.ControllerOperations<V> {

    void setPaymentInfo(PaymentInfo paymentInfo);

    void onPaymentSucceeded();

    void onPaymentFailed();

    void onPaymentCancelled();

    Boolean getIsPaymentSuccess();

    void setIsPaymentSuccess(Boolean isPaymentSuccess);
}
