package ru.velrefen.app.screens.requests.details;

/**
 * A tab of the request screen that loads its content when the tab is selected.
 */
public interface OnPageSelectedListener {
    void onPageSelected();
}
