package ru.velrefen.app.screens._base.controller;

/**
 * Controller of a list loaded page by page.
 */
public interface PaginationControllerOperations<V extends MVC.ViewOperations> extends MVC.ControllerOperations<V> {

    void loadNextPage();

    /**
     * Drops the loaded pages and loads the list again from the first page.
     */
    void reloadPages();

    void onLoadingError();

    boolean allPagesLoaded();

    boolean isPageLoading();

    int getCurrentPage();
}
