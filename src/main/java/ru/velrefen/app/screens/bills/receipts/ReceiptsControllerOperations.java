package ru.velrefen.app.screens.bills.receipts;

import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationControllerOperations;
import ru.velrefen.domain.models.PersonalAccountReceipt;

public interface ReceiptsControllerOperations<V extends ReceiptsViewOperations> extends PaginationControllerOperations<V> {

    void refreshData();

    /**
     * The adapter items for a loaded page: a header before the first page and a year separator
     * wherever the year changes and the shown items have none for it yet.
     */
    List<Object> getItems(List<Object> shownItems, List<PersonalAccountReceipt> loadedItems);
}
