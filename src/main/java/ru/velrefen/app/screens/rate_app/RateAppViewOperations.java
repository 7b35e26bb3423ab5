/*
 * Lets the review controller drive the screen: show the attached photos, switch the send and
 * add-photo buttons, open a picker for up to maxCount images and close after sending.
 */
package ru.velrefen.app.screens.rate_app;

import java.util.List;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;

/**
 * View of the app review screen.
 */
public interface RateAppViewOperations extends MVC.ViewOperations {
    void showPhotos(List<AttachedFile> images);

    void updateSendButtonEnabled(boolean isEnabled);

    void updateAddPhotoButtonVisible(boolean isVisible);

    void showImagePicker(int maxCount);

    void closeWithSuccess();
}
