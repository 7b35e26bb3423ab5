/*
 * Supplies the bulk-payment variant of the base payment widget controller by overriding its hooks.
 * It turns a PaymentInfo into PaymoSettingsData by mapping the three bulk service types onto Paymo
 * payment types and copying the email. It reports widget opening, payment success and payment
 * failure as analytics events labelled with the service type's localized description. It returns
 * no configuration item id and sends nothing on cancellation.
 */
package ru.velrefen.app.screens.payment_widget.bulk_utilities;

import ru.velrefen.App;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetController;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymoSettingsData;
import ru.velrefen.helpers.AnalyticsHelper;

public class PaymentBulkUtilitiesWidgetController<V extends PaymentBaseWidgetViewOperations> extends PaymentBaseWidgetController<V> {

    @Override
    protected PaymoSettingsData getPaymoSettingsData(PaymentInfo paymentInfo) {
        PaymoSettingsData paymoSettingsData = new PaymoSettingsData();

        // Any other service type matches no case, so the payment type stays at whatever the
        // no-argument constructor leaves it.
        switch (paymentInfo.getServiceType()) {
            case BULK_REPAIR_PAYMENT:
                paymoSettingsData.setPaymentType(PaymoSettingsData.PaymentTypes.COMMON_REPAIRS);
                break;
            case BULK_UTILITIES_PAYMENT:
                paymoSettingsData.setPaymentType(PaymoSettingsData.PaymentTypes.COMMON_UTILITIES);
                break;
            case BULK_TOTAL_PAYMENT:
                paymoSettingsData.setPaymentType(PaymoSettingsData.PaymentTypes.COMMON_BY_ACCOUNTS);
                break;
        }
        // The email is copied for every service type, including ones the switch did not match.
        paymoSettingsData.setEmail(paymentInfo.getEmail());
        return paymoSettingsData;
    }

    @Override
    protected Long getConfigurationItemId() {
        // No configuration item id applies here, so null is returned; the invoice and QR
        // controllers do the same.
        return null;
    }

    @Override
    protected void onWidgetOpenedInner(PaymentInfo paymentInfo) {
        // The label resolves the service type's description resource through the app context. The
        // same label is used for the success and failure events, so all three events can be
        // grouped by service type.
        AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0410\u0434\u0440\u0435\u0441\u0430'",
                "fin_addresses_by_ci: \u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043a Paymo",
                App.getContext().getString(paymentInfo.getServiceType().getDescriptionResId()));
    }

    @Override
    protected void onPaymentSucceededInner(PaymentInfo paymentInfo) {
        AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0410\u0434\u0440\u0435\u0441\u0430'",
                "fin_addresses_by_ci: \u0423\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u043f\u043b\u0430\u0447\u0435\u043d \u0441\u0447\u0435\u0442",
                App.getContext().getString(paymentInfo.getServiceType().getDescriptionResId()));
    }

    /**
     * Cancellation is deliberately left unreported for bulk payments.
     */
    @Override
    protected void onPaymentCancelledInner(PaymentInfo paymentInfo) {

    }

    @Override
    protected void onPaymentFailedInner(PaymentInfo paymentInfo) {
        AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0410\u0434\u0440\u0435\u0441\u0430'",
                "fin_addresses_by_ci: \u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435",
                App.getContext().getString(paymentInfo.getServiceType().getDescriptionResId()));
    }
}
