package ru.velrefen.app.screens.payment_widget;

import ru.velrefen.app.screens._base.controller.MVC;

public interface PaymentBaseWidgetViewOperations extends MVC.ViewOperations {

    /**
     * Shows the widget page given as HTML.
     */
    void showWidget(String html);

    /**
     * Opens the payment form at this address.
     */
    void showWidgetFromUrl(String url);
}
