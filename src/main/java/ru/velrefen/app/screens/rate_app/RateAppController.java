/*
 * Holds the review being written, meaning its message and attached photos in AppReview, and keeps
 * the view's send and add-photo buttons in step with it. onTakeView asks for the file limit and
 * keeps a default of 5 until it arrives, ignoring errors. Changing the message or the photos
 * checks the buttons again. sendReview uploads the photos together with a ReviewData of message,
 * app version, platform and OS version, and closes the screen on success.
 */
package ru.velrefen.app.screens.rate_app;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.domain.interactor.PropertiesModelOperations;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.models.AppReview;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.ReviewData;
import ru.velrefen.helpers.DeviceHelper;
import ru.velrefen.helpers.StringsHelper;

class RateAppController<V extends RateAppViewOperations> extends BaseController<V>
        implements RateAppControllerOperations<V> {
    private static final String VALUE_PLATFORM_ANDROID = "Android";

    private final ServiceModelOperations serviceModel = new ServiceModel();
    private final PropertiesModelOperations propertiesModel = new PropertiesModel();
    private final AppReview appReview = new AppReview();

    /**
     * Stays 5 if getFileParams fails; a loaded value does not refresh the add button by itself,
     * and takes effect at the next photo change or button press.
     */
    private int maxPhotoCount = 5;

    @Override
    public void onTakeView(V view, boolean viewChanged) {
        super.onTakeView(view, viewChanged);
        propertiesModel.getFileParams(
                s -> {
                    maxPhotoCount = s.getMaxFilesCount();
                },
                e -> {
                    //ignore
                }
        );
        updateSendButtonEnabled();
        // After recreation the new view starts empty, so the kept photos are shown again.
        if (viewChanged) showPhotos();
    }

    @Override
    public void removePhoto(AttachedFile file) {
        appReview.removePhoto(file);
        if (isViewAttached()) {
            getView().showPhotos(appReview.getAttachedPhotoFiles());
            updateAddPhotosButtonVisibility();
        }
    }

    @Override
    public void reviewChanged(String comment) {
        appReview.setMessage(comment);
        updateSendButtonEnabled();
    }

    @Override
    public void addPhotos(List<Uri> photoList) {
        for (Uri uri : photoList) {
            // Null URIs are skipped; each file gets a random name that also serves as its value.
            if (uri == null) continue;
            AttachedFile file = new AttachedFile(uri);
            file.setFileName(StringsHelper.generateRandomFileName(uri));
            file.setValue(file.getFileName());
            appReview.addPhoto(file);
        }
        showPhotos();
    }

    @Override
    public int getMaxAvailablePhotos() {
        // Free slots: a limit of 5 with 2 photos gives 3. Zero or less means full, because both
        // callers test for a value above 0.
        return maxPhotoCount - appReview.getAttachedPhotoFiles().size();
    }


    private void showPhotos() {
        if (isViewAttached()) {
            getView().showPhotos(appReview.getAttachedPhotoFiles());
        }
        // Called even without a view, since it checks for one itself.
        updateAddPhotosButtonVisibility();
    }

    @Override
    public void addButtonPressed() {
        int maxCount = getMaxAvailablePhotos();
        if (maxCount > 0 && isViewAttached()) {
            getView().showImagePicker(maxCount);
        }
    }

    @Override
    public void sendReview() {
        if (isViewAttached()) getView().showLoadingDialog();
        ReviewData reviewData = new ReviewData();
        reviewData.setMessage(appReview.getMessage());
        // The version, platform and OS version are sent along with the message.
        reviewData.setApplicationVersion("3.4.7_release");
        reviewData.setOsType(VALUE_PLATFORM_ANDROID);
        reviewData.setOsVersion(DeviceHelper.getOsVersion());

        serviceModel.addReview(
                appReview.getAttachedPhotoFiles(),
                reviewData,
                () -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().closeWithSuccess();
                    }
                },
                this::handleError
        );
    }

    private void updateSendButtonEnabled() {
        if (isViewAttached()) {
            // Sending is allowed only while the message is neither null nor empty.
            getView().updateSendButtonEnabled(!TextUtils.isEmpty(appReview.getMessage()));
        }
    }


    private void updateAddPhotosButtonVisibility() {
        int maxCount = getMaxAvailablePhotos();
        if (isViewAttached()) {
            getView().updateAddPhotoButtonVisible(maxCount > 0);
        }
    }
}
