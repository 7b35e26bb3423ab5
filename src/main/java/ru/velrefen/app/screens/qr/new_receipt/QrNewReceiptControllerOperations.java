package ru.velrefen.app.screens.qr.new_receipt;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.QrData;

public interface QrNewReceiptControllerOperations<V extends QrNewReceiptViewOperations> extends MVC.ControllerOperations<V> {

    /**
     * True when the receipt came from a scanned code, so the recognition result is worth showing.
     */
    boolean showRecognitionStatus();

    void loadPaymoKey(QrData qrData);

    QrData getQrData();
}
