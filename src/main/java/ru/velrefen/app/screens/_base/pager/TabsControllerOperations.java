package ru.velrefen.app.screens._base.pager;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * Controller of a screen made of tabs; it keeps the selected tab across view recreation.
 */
public interface TabsControllerOperations<V extends MVC.ViewOperations> extends MVC.ControllerOperations<V> {

    void setCurrentTab(int position);

    int getCurrentTab();
}
