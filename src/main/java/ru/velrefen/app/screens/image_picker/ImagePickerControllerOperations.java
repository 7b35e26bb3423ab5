package ru.velrefen.app.screens.image_picker;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.adapter_items.ImagePickerItems;

public interface ImagePickerControllerOperations<V extends FilePickerViewOperations> extends MVC.ControllerOperations<V> {

    void send();

    void checkPhotoFromGallery(List<Uri> uriList, Intent intent);

    void setNewPhotoPath(Uri uri);

    void setCameraResult(Intent data);

    void showGalleryClicked();

    void imageClicked(ImagePickerItems.PhotoItem item, boolean isChecked, int position);

    /**
     * True while the gallery or the camera is open, so that the picker stays open behind it.
     */
    boolean isOpenGallery();

    void setOpenGallery(boolean openGallery);
}
