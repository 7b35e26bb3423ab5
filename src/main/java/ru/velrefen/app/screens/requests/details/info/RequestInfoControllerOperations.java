/*
 * Lists the calls the request details view makes on its controller: loading the page, setting the
 * request id, downloading a server file by URL and name, and handling photos that are not yet
 * uploaded.
 */
package ru.velrefen.app.screens.requests.details.info;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;

/**
 * Controller of one request's details.
 */
public interface RequestInfoControllerOperations<V extends RequestFullInfoViewOperations> extends MVC.ControllerOperations<V> {

    void loadPage();

    boolean isMoe();

    void setRequestId(long id);

    void downloadFile(String url, String fileName);

    void removeNotUploadedPhoto(AttachedFile attachedPhotoFile);

    void setNewPhotoPath(String path);

    String getNewPhotoPath();
}
