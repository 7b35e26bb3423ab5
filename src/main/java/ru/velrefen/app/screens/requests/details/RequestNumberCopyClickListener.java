package ru.velrefen.app.screens.requests.details;

/**
 * Told after the request number was copied to the clipboard.
 */
public interface RequestNumberCopyClickListener {
    void onRequestNumberCopyClicked();
}
