/*
 * The QR payments list view: the paginated list view for QrPayment items, with nothing added.
 */
package ru.velrefen.app.screens.qr.payments;

import ru.velrefen.app.screens._base.controller.PaginationViewOperations;
import ru.velrefen.domain.models.QrPayment;

public interface QrPaymentsListViewOperations extends PaginationViewOperations<QrPayment> {
}
