/*
 * Controller side of the QR payments list: paginated loading plus a full refresh of the list.
 */
package ru.velrefen.app.screens.qr.payments;

import ru.velrefen.app.screens._base.controller.PaginationControllerOperations;

public interface QrPaymentsListControllerOperations<V extends QrPaymentsListViewOperations> extends PaginationControllerOperations<V> {

    void refreshData();
}
