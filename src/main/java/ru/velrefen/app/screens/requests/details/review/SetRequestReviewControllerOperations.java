package ru.velrefen.app.screens.requests.details.review;

import android.net.Uri;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.Request;

/**
 * Controller of the rating form of a finished request.
 */
public interface SetRequestReviewControllerOperations<V extends SetRequestReviewViewOperations> extends MVC.ControllerOperations<V> {

    /**
     * Builds the draft review, prefilled with the request's earlier rating.
     */
    void getData();

    void sendReview();

    void setNewPhotoPath(String path);

    String getNewPhotoPath();

    void addPhoto(Uri photoUri);

    void removePhoto(AttachedFile file);

    void setRequest(Request request);
}
