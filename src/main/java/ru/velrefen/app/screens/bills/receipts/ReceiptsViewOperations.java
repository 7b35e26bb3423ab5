/*
 * A paged view of personal account receipts, plus a loading indicator for fetching the next page.
 */
package ru.velrefen.app.screens.bills.receipts;

import ru.velrefen.app.screens._base.controller.PaginationViewOperations;
import ru.velrefen.domain.models.PersonalAccountReceipt;

public interface ReceiptsViewOperations extends PaginationViewOperations<PersonalAccountReceipt> {

    void showPaginationLoading();
}
