package ru.velrefen.app.screens.requests.list;

import ru.velrefen.app.screens._base.controller.PaginationControllerOperations;

/**
 * Controller of a paged requests list.
 */
public interface RequestsControllerOperations<V extends RequestsListViewOperations> extends PaginationControllerOperations<V> {

    /**
     * Resets the paging state, so the next attach loads from the first page.
     */
    void init();

    void refresh();

    /**
     * Loads the address that the request button creates requests for.
     */
    void getConfigurationItem();
}
