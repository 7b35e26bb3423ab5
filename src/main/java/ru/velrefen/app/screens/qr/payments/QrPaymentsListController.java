/*
 * Shows the user's QR payment history as a paged list through PaginationController. Taking the
 * view calls refreshData, which hides the loading indicator and reloads the pages. loadPage
 * fetches each page at the given offset with DEFAULT_PAGE_SIZE, and hides loading on both success
 * and failure.
 */
package ru.velrefen.app.screens.qr.payments;

import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.data.models.PaymentModel;
import ru.velrefen.domain.interactor.PaymentModelOperations;
import ru.velrefen.domain.models.QrPayment;

class QrPaymentsListController<V extends QrPaymentsListViewOperations>
        extends PaginationController<QrPayment, V> implements QrPaymentsListControllerOperations<V> {

    private PaymentModelOperations paymentModel = new PaymentModel();

    @Override
    public void onTakeView(V view, boolean viewChanged) {
        super.onTakeView(view, viewChanged);
        refreshData();
    }

    @Override
    public void loadPage(int offset, ItemsLoader<QrPayment> itemsLoader) {
        paymentModel.loadQrPayments(
                offset,
                DEFAULT_PAGE_SIZE,
                (List<QrPayment> items, boolean hasMore) -> {
                    itemsLoader.onItemsLoaded(items, hasMore);
                    if (isViewAttached()) getView().hideLoading();
                },
                e -> {
                    handleError(e);
                    if (isViewAttached()) getView().hideLoading();
                }
        );
    }

    @Override
    public void refreshData() {
        if (isViewAttached()) {
            getView().hideLoading();
            // Skipping the reload while a page is in flight keeps a re-attached view from starting
            // a second, overlapping load.
            if (!isPageLoading()) {
                reloadPages();
            }
        }
    }
}
