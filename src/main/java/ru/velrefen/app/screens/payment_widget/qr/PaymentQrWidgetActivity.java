/*
 * Starts the widget for paying a receipt by its requisites and passes the receipt data and an
 * instance URL to its controller. open puts the payment info, QR data and instance URL into the
 * intent. initController casts the controller to the QR type and copies both extras into it.
 */
package ru.velrefen.app.screens.payment_widget.qr;

import android.app.Activity;
import android.content.Intent;

import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetControllerOperations;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.QrData;

/**
 * Payment widget for a receipt paid by its requisites (QR code or typed in). An instance URL is
 * given when nobody is signed in.
 */
public class PaymentQrWidgetActivity extends PaymentBaseWidgetActivity {
    public static final String EXTRA_QR_DATA = "PaymentQrWidgetActivity.EXTRA_QR_DATA";
    public static final String EXTRA_INSTANCE_URL = "PaymentQrWidgetActivity.EXTRA_INSTANCE_URL";

    public static void open(Activity activity, QrData qrData, String instanceUrl, PaymentInfo paymentInfo, int requestCode) {
        Intent intent = new Intent(activity, PaymentQrWidgetActivity.class);
        intent.putExtra(EXTRA_PAYMENT_INFO, paymentInfo);
        intent.putExtra(EXTRA_QR_DATA, qrData);
        // The instance URL may be null; getStringExtra then returns null, and the controller
        // receives null.
        intent.putExtra(EXTRA_INSTANCE_URL, instanceUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public PaymentBaseWidgetControllerOperations<PaymentBaseWidgetViewOperations> getController() {
        return new PaymentQrWidgetController<>();
    }

    @Override
    public void initController() {
        // The cast expects the QR controller that getController creates; any other controller type
        // throws ClassCastException here.
        PaymentQrWidgetController<PaymentBaseWidgetViewOperations> qrController =
                (PaymentQrWidgetController<PaymentBaseWidgetViewOperations>) controller;
        qrController.setQrReceipt(getIntent().getParcelableExtra(EXTRA_QR_DATA));
        qrController.setInstanceUrl(getIntent().getStringExtra(EXTRA_INSTANCE_URL));
    }
}
