/*
 * Loads a paged invoice list (getBillings) and single invoices by id. Each result comes through
 * its own listener, and errors go to OnErrorListener.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Invoice;

public interface InvoiceModelOperations extends MVC.ModelOperations {

    interface InvoicesListener {
        /**
         * hasMore comes with each page of invoices.
         */
        void onInvoicesLoaded(List<Invoice> invoices, boolean hasMore);
    }

    void getBillings(int page, int size, InvoicesListener listener, OnErrorListener errorListener);

    interface InvoiceListener {
        void onInvoiceLoaded(Invoice invoice);
    }

    void getBillingInfo(long invoiceId, InvoiceListener listener, OnErrorListener errorListener);
}
