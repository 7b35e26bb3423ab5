/*
 * Runs the same paging flow for getArchivedRequests: each page is appended to the cache, which is
 * recreated first if null. When a view is attached, the page is passed straight to the loader.
 * Errors are reported and end the refresh indicator.
 */
package ru.velrefen.app.screens.requests.list;

import java.util.ArrayList;

import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.domain.models.Request;

class ArchivedRequestsController<V extends RequestsListViewOperations> extends RequestsController<V> {

    @Override
    public void loadPage(int page, PaginationController.ItemsLoader<Request> loader) {
        requestModel.getArchivedRequests(page, DEFAULT_PAGE_SIZE, (requests, hasMore) -> {
            if (cachedRequests == null) {
                cachedRequests = new ArrayList<>();
            }
            cachedRequests.addAll(requests);
            if (isViewAttached()) {
                getView().hideLoading();
                getView().hideRefreshing();
                loader.onItemsLoaded(requests, hasMore);
            }
        }, error -> {
            handleError(error);
            if (isViewAttached()) {
                getView().hideRefreshing();
            }
        });
    }

}
