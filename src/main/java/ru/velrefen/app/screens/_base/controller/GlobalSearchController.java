/*
 * Search controller that shows results from a model supplied by the subclass and ignores responses
 * to superseded queries. Each search stamps lastRequestStartTime, and a response updates
 * cachedResults and the view only if its stamp still matches. Re-attaching a view replays
 * cachedResults, or shows loading when none have arrived yet.
 */
package ru.velrefen.app.screens._base.controller;

import java.util.Date;
import java.util.List;

import ru.velrefen.app.screens.search.GlobalSearchControllerOperations;
import ru.velrefen.app.screens.search.GlobalSearchViewOperations;
import ru.velrefen.domain.interactor.SearchModelOperations;
import ru.velrefen.domain.models.SearchResult;

public abstract class GlobalSearchController<V extends GlobalSearchViewOperations> extends BaseController<V> implements GlobalSearchControllerOperations<V> {

    private SearchModelOperations searchModel = getSearchModel();

    private long lastRequestStartTime;
    private List<SearchResult> cachedResults;

    @Override
    public void onTakeView(V view, boolean fromSaveInstanceState) {
        super.onTakeView(view, fromSaveInstanceState);
        if (cachedResults == null) {
            getView().showLoading();
        } else {
            getView().hideLoading();
            getView().showResults(cachedResults);
        }
    }

    @Override
    public void search(String query) {
        getView().showLoading();
        final long startTime = new Date().getTime();
        lastRequestStartTime = startTime;
        searchModel.search(query,
                results -> {
                    // Caches even while detached so onTakeView can replay it; if search A starts
                    // at t=100 and B at t=105, A's late response sees 100 != 105 and is dropped.
                    if (startTime == lastRequestStartTime) {
                        cachedResults = results;
                    }
                    // only the latest request may update the view
                    if (isViewAttached() && startTime == lastRequestStartTime) {
                        getView().hideLoading();
                        getView().showResults(results);
                    }
                },
                error -> {
                    // Passing true makes the base handler only hide loading and handle 401, with
                    // no icon message.
                    handleError(error, true, null);
                });
    }

    protected abstract SearchModelOperations getSearchModel();

}
