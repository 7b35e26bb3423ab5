/*
 * Loads each page of requests from getActualRequests with the default page size and appends it to
 * the shared cache. While a view is attached, it hides the indicators and hands a copy of the page
 * to the pagination loader. On error it reports the error and stops the refresh spinner.
 */
package ru.velrefen.app.screens.requests.list;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.PaginationController;
import ru.velrefen.domain.models.Request;

class ActualRequestsController<V extends RequestsListViewOperations> extends RequestsController<V> implements RequestsControllerOperations<V> {

    @Override
    public void loadPage(int page, PaginationController.ItemsLoader<Request> loader) {
        requestModel.getActualRequests(page, DEFAULT_PAGE_SIZE, (requests, hasMore) -> {
            cachedRequests.addAll(requests);
            List<Request> newRequests = new ArrayList<>(requests);
            if (isViewAttached()) {
                getView().hideLoading();
                getView().hideRefreshing();
                loader.onItemsLoaded(newRequests, hasMore);
            }
        }, error -> {
            handleError(error);
            if (isViewAttached()) {
                getView().hideRefreshing();
            }
        });
    }

}
