package ru.velrefen.app.screens._base.controller;

import java.util.List;

/**
 * View of a list loaded page by page by a {@link PaginationController}.
 */
public interface PaginationViewOperations<T> extends MVC.ViewOperations {

    void showLoading();

    void hideLoading();

    void addItems(List<T> items);

    void clearItems();

    /**
     * Starts asking for the next pages while scrolling; called once the first page is shown.
     */
    void bindPagination();

    void unbindPagination();

    void showPaginationLoading();

    void hidePaginationLoading();
}
