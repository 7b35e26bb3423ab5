/*
 * Drives the base payment widget for a payment whose requisites come from a QR receipt supplied
 * through setQrReceipt. It builds OPEN_REQUISITES settings by copying the receipt's payee, payer
 * and bank fields, and sends fixed analytics events on opening, success and failure. It also
 * overrides widget loading to choose between an authorized request and an unauthorized one against
 * an instance URL given through setInstanceUrl. Both setters must be called before loading for
 * their values to take effect.
 */
package ru.velrefen.app.screens.payment_widget.qr;

import android.text.TextUtils;

import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetController;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymoSettingsData;
import ru.velrefen.domain.models.QrData;
import ru.velrefen.helpers.AnalyticsHelper;

public class PaymentQrWidgetController<V extends PaymentBaseWidgetViewOperations> extends PaymentBaseWidgetController<V> {

    /**
     * When null, the settings hold only the OPEN_REQUISITES type, and the email is not set either.
     */
    private QrData qrReceipt;
    /**
     * A null or empty value selects the authorized widget request in loadWidget.
     */
    private String instanceUrl;

    public void setQrReceipt(QrData qrReceipt) {
        this.qrReceipt = qrReceipt;
    }

    public void setInstanceUrl(String instanceUrl) {
        this.instanceUrl = instanceUrl;
    }

    @Override
    protected Long getConfigurationItemId() {
        return null;
    }

    @Override
    protected PaymoSettingsData getPaymoSettingsData(PaymentInfo paymentInfo) {
        PaymoSettingsData paymoSettingsData = new PaymoSettingsData(PaymoSettingsData.PaymentTypes.OPEN_REQUISITES);

        if (qrReceipt != null) {
            paymoSettingsData.setLs(qrReceipt.getPersAcc());
            paymoSettingsData.setPayBik(qrReceipt.getBic());
            paymoSettingsData.setPayName(qrReceipt.getRecipientName());
            paymoSettingsData.setPayAccount(qrReceipt.getPersonalAсс());
            paymoSettingsData.setPayDestination(qrReceipt.getPurpose());
            paymoSettingsData.setPayInn(qrReceipt.getPayeeINN());
            // The KPP is always sent as the string "0" and is not taken from the receipt.
            paymoSettingsData.setPayKpp("0");
            paymoSettingsData.setPayerName(qrReceipt.getFullUserName());
            paymoSettingsData.setPayerAddress(qrReceipt.getPayerAddress());
            paymoSettingsData.setPayBank(qrReceipt.getBankName());
            paymoSettingsData.setPayKor(qrReceipt.getCorrespAcc());
            paymoSettingsData.setPayPeriod(qrReceipt.getPaymPeriod());
            // Unlike the bulk controller, the email is copied only when a receipt is present.
            paymoSettingsData.setEmail(paymentInfo.getEmail());
        }
        return paymoSettingsData;
    }

    @Override
    protected void onWidgetOpenedInner(PaymentInfo paymentInfo) {
        // These QR events carry only a category and an action, with no label.
        AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'QR'",
                "fin_qr: \u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043a \u043e\u043f\u043b\u0430\u0442\u0435");
    }

    @Override
    protected void onPaymentSucceededInner(PaymentInfo paymentInfo) {
        AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'QR'",
                "fin_qr: \u041e\u043f\u043b\u0430\u0447\u0435\u043d \u0441\u0447\u0435\u0442");
    }

    /**
     * Cancellation sends no event for QR payments.
     */
    @Override
    protected void onPaymentCancelledInner(PaymentInfo paymentInfo) {

    }

    @Override
    protected void onPaymentFailedInner(PaymentInfo paymentInfo) {
        AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'QR'",
                "fin_qr: \u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435");
    }

    @Override
    protected void loadWidget(PaymoSettingsData paymoSettingsData) {
        // The loading dialog is shown only while a view is attached. The request is made either
        // way, and its result goes to the inherited onWidgetLoaded or handleError.
        if (isViewAttached()) getView().showLoadingDialog();
        // TextUtils.isEmpty is true for both null and "", so either value takes the authorized
        // path. Any non-empty URL, for example one set by setInstanceUrl, takes the unauthorized
        // path instead.
        if (TextUtils.isEmpty(instanceUrl)) {
            getPaymoModel().getPaymoWidget(paymoSettingsData, this::onWidgetLoaded, this::handleError);
        }else {
            getPaymoModel().getUnauthPaymoWidget(instanceUrl, paymoSettingsData, this::onWidgetLoaded, this::handleError);
        }
    }
}
