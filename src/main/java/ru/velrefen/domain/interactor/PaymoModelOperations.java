/*
 * Declares the payment operations of the model layer: commission lookup, widget URL retrieval with
 * and without authorization, terminal settings loading, and the paymentGooglePay and
 * nonTokenizedGooglePayCallback calls. It extends MVC.ModelOperations for OnErrorListener, and
 * every method returns void and answers through a callback interface declared next to it.
 */
package ru.velrefen.domain.interactor;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.PaymentGooglePay;
import ru.velrefen.domain.models.PaymentPromo;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.PaymoSettingsData;
import ru.velrefen.domain.models.UnauthorizedPaymoWidgetUrl;

public interface PaymoModelOperations extends MVC.ModelOperations {

    interface CommissionListener {
        /**
         * The commission arrives boxed as Float, so the callback type admits null.
         */
        void onCommissionLoaded(Float commission);
    }

    void getCommission(
            long idTerminal,
            float sum,
            CommissionListener listener,
            OnErrorListener errorListener
    );

    interface PaymoWidgetListener {
        void onPaymoWidgetLoaded(String url);
    }

    void getPaymoWidget(
            PaymoSettingsData paymoData,
            PaymoWidgetListener listener,
            OnErrorListener errorListener
    );

    /**
     * Same as getPaymoWidget but with an extra instance string in front, and the same
     * PaymoWidgetListener receives the widget URL.
     */
    void getUnauthPaymoWidget(
            String instance,
            PaymoSettingsData paymoData,
            PaymoWidgetListener listener,
            OnErrorListener errorListener
    );

    interface PaymoKeysListener {
        void onPaymoKeysLoaded(PaymentTerminalCommission keys);
    }

    /**
     * Both terminal settings loaders share PaymoKeysListener and deliver a
     * PaymentTerminalCommission for the given id.
     */
    void loadRepairTerminalSettings(
            long id,
            PaymoKeysListener listener,
            OnErrorListener errorListener
    );

    void loadTerminalSettings(
            long id,
            PaymoKeysListener listener,
            OnErrorListener errorListener
    );

    interface UnauthorizedPaymoKeysListener {
        void onPaymoWidgetUrlLoaded(UnauthorizedPaymoWidgetUrl paymoWidget);
    }

    void getUnauthorizedPaymoWidgetUrl(
            String instance,
            UnauthorizedPaymoKeysListener listener,
            OnErrorListener errorListener
    );

    interface GooglePayListener {
        void onPaymentGooglePay(PaymentGooglePay payment);
    }

    /**
     * Both payment calls here take PaymoSettingsData and report through GooglePayListener with a
     * PaymentGooglePay.
     */
    void paymentGooglePay(
            PaymoSettingsData paymoData,
            GooglePayListener listener,
            OnErrorListener errorListener
    );

    void nonTokenizedGooglePayCallback(
            PaymoSettingsData paymoData,
            GooglePayListener listener,
            OnErrorListener errorListener
    );

    interface PaymentPromoListener {
        void onPaymentPromoLoaded(PaymentPromo payment);
    }
}
