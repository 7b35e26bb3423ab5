/*
 * Starts the widget for paying one bill and gives its controller that bill. open puts the payment
 * info and the invoice into the intent. getController creates the invoice controller, and
 * initController reads the invoice back and hands it over.
 */
package ru.velrefen.app.screens.payment_widget.invoice;

import android.app.Activity;
import android.content.Intent;

import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetControllerOperations;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Payment widget for one service bill.
 */
public class PaymentInvoiceWidgetActivity extends PaymentBaseWidgetActivity {
    public static final String EXTRA_INVOICE = "PaymentInvoiceWidgetActivity.EXTRA_INVOICE";

    public static void open(Activity activity, Invoice invoice, PaymentInfo paymentInfo, int requestCode) {
        Intent intent = new Intent(activity, PaymentInvoiceWidgetActivity.class);
        intent.putExtra(EXTRA_PAYMENT_INFO, paymentInfo);
        intent.putExtra(EXTRA_INVOICE, invoice);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public PaymentBaseWidgetControllerOperations<PaymentBaseWidgetViewOperations> getController() {
        return new PaymentInvoiceWidgetController<>();
    }

    @Override
    public void initController() {
        // The cast that follows expects controller to be a PaymentInvoiceWidgetController, the
        // type getController creates; any other type throws ClassCastException here.
        Invoice invoice = getIntent().getParcelableExtra(EXTRA_INVOICE);
        ((PaymentInvoiceWidgetController<PaymentBaseWidgetViewOperations>) controller).setInvoice(invoice);
    }
}
