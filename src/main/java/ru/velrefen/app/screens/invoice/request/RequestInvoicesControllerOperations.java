/*
 * Controller side of a request's bills screen. It takes the request id, loads the request with or
 * without progress, reloads its bills, and keeps a new photo's path.
 */
package ru.velrefen.app.screens.invoice.request;

import ru.velrefen.app.screens._base.controller.MVC;

public interface RequestInvoicesControllerOperations<V extends RequestInvoicesViewOperations> extends MVC.ControllerOperations<V> {

    void getRequestInfo(boolean showProgress);

    void reloadInvoices();

    void setRequestId(long requestId);

    void setNewPhotoPath(String path);

    String getNewPhotoPath();
}
