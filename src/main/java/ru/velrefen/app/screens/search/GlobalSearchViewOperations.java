package ru.velrefen.app.screens.search;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.SearchResult;

/**
 * View of a search screen driven by a GlobalSearchController.
 */
public interface GlobalSearchViewOperations extends MVC.ViewOperations {

    void showLoading();

    void hideLoading();

    void showResults(List<SearchResult> results);
}
