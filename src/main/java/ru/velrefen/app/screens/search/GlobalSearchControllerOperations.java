package ru.velrefen.app.screens.search;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of a search screen: runs a query and shows the results of the latest one.
 */
public interface GlobalSearchControllerOperations<V extends GlobalSearchViewOperations> extends MVC.ControllerOperations<V> {

    void search(String query);
}
