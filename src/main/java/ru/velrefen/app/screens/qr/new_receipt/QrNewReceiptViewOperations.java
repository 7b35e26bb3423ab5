package ru.velrefen.app.screens.qr.new_receipt;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.QrData;

public interface QrNewReceiptViewOperations extends MVC.ViewOperations {

    void showQrReceipt(QrData qrData);

    void showConfigurationItem(List<ConfigurationItem> configurationItems);

    /**
     * instanceUrl is null for a signed-in user; otherwise the widget is loaded from that instance.
     */
    void showPayScreen(QrData qrData, String instanceUrl, PaymentInfo paymentInfo);
}
