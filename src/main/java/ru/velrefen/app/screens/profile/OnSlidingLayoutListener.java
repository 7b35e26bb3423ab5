package ru.velrefen.app.screens.profile;

/**
 * Host of a panel that slides up from the bottom; the panel asks it to hide.
 */
public interface OnSlidingLayoutListener {
    void hideLayout();
}
