package ru.velrefen.app.screens.rate_app;

import android.net.Uri;
import java.util.List;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AttachedFile;

/**
 * Controller of the app review screen.
 */
public interface RateAppControllerOperations<V extends RateAppViewOperations> extends MVC.ControllerOperations<V> {
    void addButtonPressed();

    void sendReview();

    void reviewChanged(String comment);

    void addPhotos(List<Uri> photoList);

    /**
     * Photos that may still be attached; 0 or less means none.
     */
    int getMaxAvailablePhotos();

    void removePhoto(AttachedFile file);
}
