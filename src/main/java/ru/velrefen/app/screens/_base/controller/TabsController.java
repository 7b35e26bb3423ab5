package ru.velrefen.app.screens._base.controller;

import ru.velrefen.app.screens._base.pager.TabsControllerOperations;

/**
 * Base controller of a tabbed screen: remembers the selected tab, so a recreated view can select
 * it again.
 */
public class TabsController<V extends MVC.ViewOperations> extends BaseController<V> implements TabsControllerOperations<V> {

    private int currentTab = 0;

    @Override
    public void setCurrentTab(int position) {
        currentTab = position;
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }
}
