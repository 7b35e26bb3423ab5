/*
 * Controller side of a single bill's screen, driving an InvoiceInfoViewOperations view. It loads
 * the bill and acts on a tap of pay.
 */
package ru.velrefen.app.screens.invoice.info;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Invoice;

public interface InvoiceInfoControllerOperations<V extends InvoiceInfoViewOperations> extends MVC.ControllerOperations<V> {

    void loadInvoice();

    void onPayClicked(Invoice invoice);

    void sendReceiptViewEventToGa();
}
