/*
 * Screen where the user writes an app review and may attach photos; all review state lives in
 * RateAppController. onCreate wires the views to the controller, takes a saved controller from
 * StateSaver under TAG or creates a new one, and then attaches itself as the view. onDestroy
 * stores the controller back and clears the field, so the text and photos survive recreation such
 * as rotation. Picking photos goes through a permission request, and both the permission answer
 * and the picker result come back under the same request code and end in the controller.
 */
package ru.velrefen.app.screens.rate_app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.AttachmentsAdapter;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.widgets.SimpleTextWatcher;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.MediaHelper;
import ru.velrefen.utils.ExtensionsKt;

public class RateAppActivity extends AppActivity implements RateAppViewOperations {

    public static final String TAG = RateAppActivity.class.getName();

    /**
     * One code serves both the permission request and the image picker's activity result, so both
     * callbacks below switch on the same value.
     */
    private static final int REQUEST_PERMISSION_GALLERY_CODE = 1206;

    /**
     * Set in the instance initializer below from the SDK level at construction: from Android Q on,
     * write storage is left out and the list is read storage and camera.
     */
    private final String[] PERMISSIONS;

    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PERMISSIONS = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        } else {
            PERMISSIONS = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }
    }

    /**
     * Null after onDestroy until the next onCreate takes it back from the StateSaver.
     */
    private RateAppControllerOperations<RateAppViewOperations> controller;
    private StateSaver<RateAppControllerOperations<RateAppViewOperations>> stateSaver;

    private AttachmentsAdapter imagesAdapter;

    private Button sendReviewButton;
    private View addPhotoButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rate_app;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.rate_app_title));

        sendReviewButton = findViewById(ru.velrefen.matreshkacity.android.R.id.send_button);
        addPhotoButton = findViewById(R.id.photo);
        imagesAdapter = new AttachmentsAdapter(getLayoutInflater(), true);

        imagesAdapter.setOnImageRemoveClickListener(this::onRemoveClicked);
        RecyclerView scroller = findViewById(R.id.images_scroller);
        scroller.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        scroller.setAdapter(imagesAdapter);


        // Visible at first; once attached, the controller hides it when no photo slots are left.
        updateAddPhotoButtonVisible(true);

        // The lambdas read the controller field at click time, and it is assigned further down in
        // onCreate, before any click can arrive.
        addPhotoButton.setOnClickListener(v -> controller.addButtonPressed());
        sendReviewButton.setOnClickListener(v -> controller.sendReview());

        EditText comment = findViewById(R.id.comment);
        comment.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit passes the whole text, and the controller enables sending only while
                // it is non-empty.
                controller.reviewChanged(s.toString());
            }
        });

        stateSaver = new StateSaver<>(getSupportFragmentManager());

        // A controller kept in the StateSaver from an earlier instance is reused, so the review in
        // progress is not lost.
        if (controller == null) controller = stateSaver.get(TAG);
        if (controller == null) controller = new RateAppController<>();

        // True on recreation from saved state, which makes the controller show its photos again in
        // the new views.
        controller.onTakeView(this, savedInstanceState != null);

        AnalyticsHelper.sendScreenEvent("Отзыв о приложении");
    }

    @Override
    public void showPhotos(List<AttachedFile> images) {
        imagesAdapter.setItems(images);
        imagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateSendButtonEnabled(boolean isEnabled) {
        sendReviewButton.setEnabled(isEnabled);
    }

    @Override
    public void updateAddPhotoButtonVisible(boolean isVisible) {
        addPhotoButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showImagePicker(int maxCount) {
        // Up to API 24 the picker opens right here when requestPermissionList returns true; above
        // that its result is ignored, and the picker opens only from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= 24) {
            if (ExtensionsKt.requestPermissionList(this, PERMISSIONS, REQUEST_PERMISSION_GALLERY_CODE)) {
                MediaHelper.imagePicker(this, REQUEST_PERMISSION_GALLERY_CODE, maxCount);
            }
        } else {
            ExtensionsKt.requestPermissionList(this, PERMISSIONS, REQUEST_PERMISSION_GALLERY_CODE);
        }
    }

    @Override
    public void closeWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stored after super.onDestroy, and the field is then cleared so this activity no longer
        // points at the controller.
        stateSaver.put(TAG, controller);
        controller = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and so is an OK result with no data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PERMISSION_GALLERY_CODE:
                    if (data != null) {
                        // The picker may return its URIs in the "photo_path_list" extra; when that
                        // is absent, MediaHelper reads the paths from the intent instead.
                        ArrayList<Uri> imagesListFolder = data.getParcelableArrayListExtra("photo_path_list");
                        if (imagesListFolder == null) {
                            controller.addPhotos(MediaHelper.getGalleryListPath(data));
                        } else {
                            controller.addPhotos(imagesListFolder);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_GALLERY_CODE:
                // Only the first grant result decides, and the picker limit is the controller's
                // count of remaining slots.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Да
                    MediaHelper.imagePicker(this, REQUEST_PERMISSION_GALLERY_CODE, controller.getMaxAvailablePhotos());
                } else {
                    // Нет
                    if (!ExtensionsKt.haveStoragePermission(this, PERMISSIONS)) {
                        ExtensionsKt.showNoAccess(this, PERMISSIONS, REQUEST_PERMISSION_GALLERY_CODE);
                    } else {
                        ExtensionsKt.goToSettings(this);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void onRemoveClicked(AttachedFile file) {
        controller.removePhoto(file);
    }
}
