/*
 * Pagination controller that loads pages through the subclass's loadPage, appends them to the view
 * and keeps every loaded item in cachedItems so a restored view can be refilled without reloading.
 * currentPage holds the last loaded page and starts one below getFirstPage, so loadNextPage always
 * requests currentPage + 1. pageLoading and allPagesLoaded tell the view whether to ask for more.
 * Loading the first page clears both cache and view before adding items, and only then binds
 * pagination.
 */
package ru.velrefen.app.screens._base.controller;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.data.ModelError;

public abstract class PaginationController<T, V extends PaginationViewOperations<T>> extends BaseController<V> implements PaginationControllerOperations<V> {

    protected static final int DEFAULT_PAGE_SIZE = 10;
    protected static final int START_PAGE = 0;

    /**
     * Last page that finished loading; getFirstPage() - 1 means none has loaded yet.
     */
    private int currentPage;
    private boolean pageLoading = false;
    private boolean allPagesLoaded = false;
    private boolean paginationInited = false;
    private List<T> cachedItems;

    public PaginationController() {
        init();
    }

    /**
     * Runs from the constructor, so getFirstPage must not depend on subclass fields set later.
     */
    public void init() {
        pageLoading = false;
        allPagesLoaded = false;
        paginationInited = false;
        currentPage = getFirstPage() - 1;
    }

    @Override
    public void onTakeView(V view, boolean fromSaveInstanceState) {
        super.onTakeView(view, fromSaveInstanceState);
        // A fresh view always starts from the next page, which is the first page after init.
        if (!isRestoring()) {
            getView().showLoading();
            loadNextPage();
        } else {
            // If restoring before any page has arrived, nothing is shown or requested here.
            if (cachedItems != null) {
                // An empty cache means either the first page is still in flight or it came back
                // with no items.
                if (cachedItems.size() == 0) {
                    if (pageLoading) {
                        getView().showLoading();
                    } else {
                        getView().hideLoading();
                        getView().addItems(new ArrayList<>());
                    }
                } else {
                    getView().hideLoading();
                    getView().addItems(cachedItems);
                }
                if (paginationInited) {
                    getView().bindPagination();
                } else {
                    // The view was restored before the first page was shown, so that page is
                    // requested again.
                    currentPage = getFirstPage() - 1;
                    loadNextPage();
                }
                if (allPagesLoaded) {
                    getView().hidePaginationLoading();
                }
            }
        }
    }

    @Override
    public void loadNextPage() {
        // Captured in the lambda so the response is applied to the page that was actually
        // requested.
        int pageToLoad = currentPage + 1;
        pageLoading = true;
        loadPage(pageToLoad, (items, hasMore) -> {
            if (cachedItems == null) {
                cachedItems = new ArrayList<>();
            }
            // With the first page at 0, reloadPages sets currentPage to -1, the next load asks for
            // page 0, and the old cache is cleared before the new items go in.
            if (pageToLoad == getFirstPage()) {
                cachedItems.clear();
            }
            cachedItems.addAll(items);
            currentPage = pageToLoad;
            pageLoading = false;
            // The loader's hasMore flag is the only signal that paging has ended.
            allPagesLoaded = !hasMore;
            if (isViewAttached()) {
                getView().hideLoading();
                if (pageToLoad == getFirstPage()) {
                    getView().clearItems();
                }
                getView().addItems(items);
                if (pageToLoad == getFirstPage()) {
                    paginationInited = true;
                    getView().bindPagination();
                    if (allPagesLoaded) {
                        getView().hidePaginationLoading();
                    }
                }
            }
            // Runs whether or not a view is attached, after the cache and page state are updated.
            afterItemsLoaded();
        });
    }

    @Override
    public void reloadPages() {
        if (isViewAttached()) {
            // An IllegalStateException from unbinding is ignored so the reload still proceeds.
            try {
                getView().unbindPagination();
            } catch (IllegalStateException e) {
                //ignore
            }
        }
        currentPage = getFirstPage() - 1;
        loadNextPage();
    }

    @Override
    public void handleError(ModelError e, boolean addToTopOfScreen, ErrorMessageBuilder messageBuilder) {
        // Clearing pageLoading lets the failed page be requested again, since currentPage was not
        // advanced.
        pageLoading = false;
        if (isViewAttached()) {
            getView().hideLoading();
        }
        if (e.getCode() == 401) {
            logout();
        } else {
            if (isViewAttached() && !addToTopOfScreen) {
                // Shows the error's own message; any messageBuilder passed in is not used here.
                getView().showIconMessage(e.getMessage());
            }
        }
    }

    @Override
    public void handleError(ModelError e) {
        handleError(e, false, null);
    }

    @Override
    public void onLoadingError() {
        // Only resets the flag; currentPage stays put, so the next loadNextPage retries the same
        // page.
        pageLoading = false;
    }

    public abstract void loadPage(int page, ItemsLoader<T> itemsLoader);

    @Override
    public boolean allPagesLoaded() {
        return allPagesLoaded;
    }

    @Override
    public boolean isPageLoading() {
        return pageLoading;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    protected boolean isFirstPage() {
        return currentPage == getFirstPage();
    }

    protected List<T> getCachedItems() {
        return cachedItems;
    }

    protected void afterItemsLoaded() {

    }

    protected int getFirstPage() {
        return 0;
    }

    public interface ItemsLoader<T> {
        void onItemsLoaded(List<T> items, boolean hasMore);
    }
}
