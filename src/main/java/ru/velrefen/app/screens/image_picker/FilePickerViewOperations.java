package ru.velrefen.app.screens.image_picker;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;

/**
 * View of the photo and file pickers.
 */
public interface FilePickerViewOperations extends MVC.ViewOperations {

    void updateSendButton(boolean enabled);

    void setupCounts(int count, int maxCount);

    /**
     * Returns the picked files to the caller and closes the picker.
     */
    void setResultAndFinish(List<Uri> paths);

    void setResultAndFinish(Intent data);

    void updateItem(List<Object> items, int position);

    void setupItems(List<Object> items);

    void openGallery(boolean selectMultiple);
}
