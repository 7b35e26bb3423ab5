package ru.velrefen.app.screens.invoice;

import ru.velrefen.app.screens._base.controller.PaginationControllerOperations;
import ru.velrefen.domain.models.user.UserInfo;

public interface InvoiceListControllerOperations<V extends InvoiceListViewOperations> extends PaginationControllerOperations<V> {

    /**
     * Resets paging so that the next load starts from the first page.
     */
    void init();

    void refreshData();

    UserInfo getUserInfo();
}
