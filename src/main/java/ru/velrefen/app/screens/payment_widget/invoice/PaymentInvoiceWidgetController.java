/*
 * Drives the base payment widget for paying a single invoice, which must be passed to setInvoice
 * before the widget builds its settings or fires its hooks. The settings are always of the BILL
 * type and carry the invoice id when an invoice is present. Each lifecycle hook sends analytics
 * events labelled with the invoice title. When the invoice has a ticket or service basis, a hook
 * also sends an event under a service-catalogue category. With no invoice set, no hook sends
 * anything.
 */
package ru.velrefen.app.screens.payment_widget.invoice;

import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetController;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymoSettingsData;
import ru.velrefen.helpers.AnalyticsHelper;

public class PaymentInvoiceWidgetController<V extends PaymentBaseWidgetViewOperations> extends PaymentBaseWidgetController<V> {

    /**
     * Shared by the settings builder and every hook. Null means no bill id and no analytics
     * events.
     */
    private Invoice invoice;

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    protected PaymoSettingsData getPaymoSettingsData(PaymentInfo paymentInfo) {
        // The BILL type is fixed by the constructor. The bill id is added only when an invoice
        // exists, so with no invoice the settings carry just the type.
        PaymoSettingsData paymoSettingsData = new PaymoSettingsData(PaymoSettingsData.PaymentTypes.BILL);
        if (invoice != null) {
            paymoSettingsData.setBillId(invoice.getId());
        }
        return paymoSettingsData;
    }

    @Override
    protected Long getConfigurationItemId() {
        return null;
    }

    @Override
    protected void onWidgetOpenedInner(PaymentInfo paymentInfo) {
        if (invoice != null) {
            // On opening, the ticket event is sent before the generic invoice event. On success,
            // the order is reversed.
            if (invoice.getPaymentTicketBasis() != null) {
                AnalyticsHelper.sendEvent("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                        "ticket: \u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043a \u043e\u043f\u043b\u0430\u0442\u0435 \u0441\u0447\u0435\u0442\u0430 \u0438\u0437 \u0437\u0430\u044f\u0432\u043a\u0438",
                        invoice.getPaymentTicketBasis().getSubject());
            }
            AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0423\u0441\u043b\u0443\u0433\u0438'",
                    "fin_additional: \u041d\u0430\u0436\u0430\u0442\u0430 \u043a\u043d\u043e\u043f\u043a\u0430 '\u041e\u043f\u043b\u0430\u0442\u0438\u0442\u044c \u0441\u0447\u0435\u0442'",
                    invoice.getTitle());
        }
    }

    @Override
    protected void onPaymentSucceededInner(PaymentInfo paymentInfo) {
        if (invoice != null) {
            AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0423\u0441\u043b\u0443\u0433\u0438'",
                    "fin_additional: \u041e\u043f\u043b\u0430\u0447\u0435\u043d \u0441\u0447\u0435\u0442", invoice.getTitle());
            if (invoice.getPaymentTicketBasis() != null) {
                AnalyticsHelper.sendEvent("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                        "service_payment: \u0417\u0430\u044f\u0432\u043a\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u043f\u043b\u0430\u0447\u0435\u043d\u0430",
                        invoice.getPaymentTicketBasis().getServiceName());
            }
        }
    }

    @Override
    protected void onPaymentCancelledInner(PaymentInfo paymentInfo) {
        // Cancellation is reported only for invoices that have a ticket basis, and no generic
        // invoice event is sent for it.
        if (invoice != null && invoice.getPaymentTicketBasis() != null) {
            AnalyticsHelper.sendEvent("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                    "service_payment: \u041e\u043f\u043b\u0430\u0442\u0430 \u0437\u0430\u044f\u0432\u043a\u0438 \u043e\u0442\u043c\u0435\u043d\u0435\u043d\u0430",
                    invoice.getPaymentTicketBasis().getServiceName());
        }
    }

    @Override
    protected void onPaymentFailedInner(PaymentInfo paymentInfo) {
        if (invoice != null) {
            AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u0424\u0438\u043d\u0430\u043d\u0441\u044b'-'\u0423\u0441\u043b\u0443\u0433\u0438'",
                    "fin_additional: \u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435", invoice.getTitle());
            // Failure checks the service basis and labels the event with its name, whereas success
            // and cancellation use the ticket basis's service name.
            if (invoice.getPaymentServiceBasis() != null) {
                AnalyticsHelper.sendEvent("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                        "service_payment: \u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043e\u043f\u043b\u0430\u0442\u044b \u0437\u0430\u044f\u0432\u043a\u0438",
                        invoice.getPaymentServiceBasis().getName());
            }
        }
    }
}
