/*
 * Runs one text search and gives the SearchResult list to the listener, or the error to
 * OnErrorListener. There is no paging.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.SearchResult;

public interface SearchModelOperations extends MVC.ModelOperations {

    interface SearchListener {
        void onSearchResultsLoaded(List<SearchResult> results);
    }

    void search(String query, SearchListener listener, OnErrorListener errorListener);
}
