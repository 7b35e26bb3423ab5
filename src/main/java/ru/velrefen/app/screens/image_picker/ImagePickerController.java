/*
 * Keeps the state of a photo-picking screen and turns user actions into results handed back to the
 * view. Photo items come from the media model once and stay in the controller, so a recreated view
 * is refilled from the kept list and keeps its checks. With a limit above one, taps toggle photos
 * in a checked set capped at the limit. With a limit of one or less, a single tap sends that photo
 * at once. Gallery and camera results skip the list and finish the view with their URIs, while the
 * openGallery flag tells the view whether another screen is expected to cover this one.
 */
package ru.velrefen.app.screens.image_picker;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.domain.interactor.MediaModelOperations;
import ru.velrefen.domain.models.MediaModel;
import ru.velrefen.domain.models.adapter_items.ImagePickerItems;
import ru.velrefen.helpers.MediaHelper;

public class ImagePickerController<V extends FilePickerViewOperations> extends BaseController<V> implements ImagePickerControllerOperations<V> {

    /**
     * Upper bound on selected photos, which also picks the mode: above 1 means multi-select with a
     * counter, otherwise a tap sends one photo.
     */
    private final int maxPhotosToAdd;
    /**
     * Adapter rows from the media model, of mixed types, where only PhotoItem entries can be
     * checked. It stays null until the first load completes, which is how onTakeView decides
     * whether to load.
     */
    private List<Object> items;
    /**
     * Created lazily on the first tap, so null means nothing has been picked yet.
     */
    private Set<ImagePickerItems.PhotoItem> checkedSet;
    private final Resources resources = App.getContext().getResources();
    /**
     * URI recorded when the camera opens and returned as the result once the capture is processed.
     */
    private Uri newPhotoPath;
    /**
     * True while a gallery or camera screen is expected to cover this one.
     */
    private boolean openGallery = false;
    private final MediaModelOperations model = new MediaModel();

    public ImagePickerController(int maxPhotosToAdd) {
        this.maxPhotosToAdd = maxPhotosToAdd;
    }

    @Override
    public void onTakeView(V view, boolean viewRecreated) {
        super.onTakeView(view, viewRecreated);
        // A recreated view reuses the kept list instead of loading again, so checks survive view
        // recreation.
        if (items == null) loadItems();
        else setupItems();
        getView().updateSendButton(isPhotoSelected());
    }

    @Override
    public void send() {
        // The result order follows HashSet iteration, not the order in which photos were tapped.
        List<Uri> paths = new ArrayList<>();
        if (checkedSet != null) {
            for (ImagePickerItems.PhotoItem item : checkedSet)
                paths.add(item.getUri());
        }

        if (isViewAttached() && getView() != null)
            getView().setResultAndFinish(paths);

        // Emptying the list and selection after the result is handed off leaves no stale state
        // behind.
        items.clear();
        checkedSet.clear();
    }

    @Override
    public void checkPhotoFromGallery(List<Uri> uriList, Intent intent) {
        if (isViewAttached()) {
            // Example: with a limit of 5, picking 6 gallery photos shows the error and keeps the
            // screen open, while 5 or fewer finish with exactly those URIs.
            if (uriList.size() > maxPhotosToAdd)
                getView().showIconMessage(resources.getString(R.string.text_error_too_many_photos, maxPhotosToAdd));
            else
                getView().setResultAndFinish(uriList);
        }
    }

    @Override
    public void setNewPhotoPath(Uri uri) {
        newPhotoPath = uri;
    }

    @Override
    public void setCameraResult(Intent data) {
        if (isViewAttached()) getView().showLoadingDialog();
        // The result list holds newPhotoPath itself, so setNewPhotoPath must run before the camera
        // is opened.
        MediaHelper.getPhotoPathAsync(newPhotoPath, data, result -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                List<Uri> uriList = new ArrayList<>();
                uriList.add(newPhotoPath);
                getView().setResultAndFinish(uriList);
            }
        });
    }

    @Override
    public void showGalleryClicked() {
        if (isViewAttached()) {
            // Set before leaving so that the view's stop handling does not treat the gallery as
            // the user leaving.
            setOpenGallery(true);
            // Multi-select is asked for only when more than one photo may be chosen.
            getView().openGallery(maxPhotosToAdd > 1);
        }
    }

    @Override
    public void imageClicked(ImagePickerItems.PhotoItem item, boolean isChecked, int position) {
        if (maxPhotosToAdd > 1) {
            if (checkedSet == null)
                checkedSet = new HashSet<>();
            if (items != null)
                for (Object obj : items) {
                    // Matching is by id against the controller's own list, so the stored object is
                    // the one checked even if the tapped item is a different instance.
                    if (obj instanceof ImagePickerItems.PhotoItem && item.getId() == ((ImagePickerItems.PhotoItem) obj).getId()) {
                        // A check beyond the limit is ignored. With a limit of 3 and 3 already
                        // checked, a fourth tap leaves the set and item unchanged, though the view
                        // still refreshes.
                        if (isChecked && checkedSet.size() < maxPhotosToAdd) {
                            ((ImagePickerItems.PhotoItem) obj).setChecked(true);
                            checkedSet.add(((ImagePickerItems.PhotoItem) obj));
                        } else if (!isChecked && checkedSet.contains(obj)) {
                            ((ImagePickerItems.PhotoItem) obj).setChecked(false);
                            checkedSet.remove(obj);
                        }
                        // The scan stops at the first item with a matching id.
                        break;
                    }
                }
            if (isViewAttached() && getView() != null) {
                getView().setupCounts(checkedCounts(), maxPhotosToAdd);
                getView().updateItem(items, position);
                getView().updateSendButton(isPhotoSelected());
            }
        } else {
            // A fresh set holding only the tapped item makes send return exactly one URI.
            checkedSet = new HashSet<>();
            checkedSet.add(item);
            send();
        }
    }

    private boolean isPhotoSelected() {
        return checkedSet != null && !checkedSet.isEmpty();
    }

    private void setupItems() {
        if (isViewAttached() && getView() != null) {
            getView().setupItems(items);
            getView().setupCounts(checkedCounts(), maxPhotosToAdd);
            getView().updateSendButton(isPhotoSelected());
        }
    }

    private void loadItems() {
        model.load(result -> {
            // The list is created on the first result, and from then on onTakeView no longer
            // reloads.
            if (items == null) items = new ArrayList<>();
            items.addAll(result);
            setupItems();
        });
    }

    /**
     * Reports zero in single mode, so the view shows no counter.
     */
    private int checkedCounts() {
        return maxPhotosToAdd > 1 && checkedSet != null ? checkedSet.size() : 0;
    }

    @Override
    public boolean isOpenGallery() {
        return openGallery;
    }

    @Override
    public void setOpenGallery(boolean openGallery) {
        this.openGallery = openGallery;
    }
}
