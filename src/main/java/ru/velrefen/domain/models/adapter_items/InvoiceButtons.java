package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.domain.models.Invoice;

/**
 * Row with the action buttons of an invoice.
 */
public class InvoiceButtons {
    private final Invoice invoice;

    public InvoiceButtons(Invoice invoice) {
        this.invoice = invoice;
    }

    public Invoice getInvoice() {
        return invoice;
    }
}
