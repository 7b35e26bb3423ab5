/*
 * Hosts the photo picker: a horizontal strip of photos with a camera entry, a gallery button and a
 * send button. Every tap is passed to the controller, which calls back to redraw rows, update the
 * counter and finish. Results leave the activity as RESULT_OK with an intent carrying the chosen
 * URIs under PHOTO_PATH_LIST. Camera and gallery screens are started with fixed request codes, and
 * their answers return through onActivityResult to the controller. The activity finishes on stop
 * unless the controller's openGallery flag is set, so both paths that open another screen set that
 * flag first, and a successful result clears it.
 */
package ru.velrefen.app.screens.image_picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppFragment;
import ru.velrefen.helpers.MediaHelper;

public class ImagePickerFragment extends AppFragment implements FilePickerViewOperations {

    private ImagePickerAdapter adapter;
    /**
     * Extra key under which the chosen URIs are returned to the calling activity.
     */
    public static final String PHOTO_PATH_LIST = "photo_path_list";
    private TextView sendButton;
    /**
     * Created once per fragment instance and kept when the view is rebuilt, so the loaded list and
     * the selection survive.
     */
    private ImagePickerControllerOperations<FilePickerViewOperations> controller;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_picker;
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View inflatedView) {
        RecyclerView recyclerView = inflatedView.findViewById(R.id.image_picker_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new ImagePickerAdapter(LayoutInflater.from(getContext()));
        // Starts unlocked; setupCounts switches this once the count reaches the limit.
        adapter.setMaxPhotoCountReached(false);
        adapter.setPhotoListener((item, isChecked, itemPosition) -> {
            // Guarded because the listener is attached before the controller is created below.
            if (controller != null)
                controller.imageClicked(item, isChecked, itemPosition);
        });
        adapter.setCameraListener(this::showCamera);
        recyclerView.setAdapter(adapter);
        inflatedView.findViewById(R.id.show_gallery_button).setOnClickListener(v -> controller.showGalleryClicked());
        // This id comes from ru.velrefen.matreshkacity.android.R, not the ru.velrefen.R used for
        // the other views.
        sendButton = inflatedView.findViewById(ru.velrefen.matreshkacity.android.R.id.send_button);
        sendButton.setOnClickListener(view -> controller.send());
        // The default limit of 1 puts the screen in single-pick mode when the argument is missing.
        if (controller == null)
            controller = new ImagePickerController<>(
                    requireArguments().getInt(ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD, 1)
            );
        // A non-null saved state marks the view as recreated.
        controller.onTakeView(this, savedInstanceState != null);
    }

    /**
     * Stores the limit in the arguments, where onCreateViewCustom reads it.
     */
    public static Fragment getInstance(int maxPhotosToAdd) {
        Fragment fragment = new ImagePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD, maxPhotosToAdd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupItems(List<Object> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setResultAndFinish(Intent data) {
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }

    @Override
    public void setResultAndFinish(List<Uri> paths) {
        // The cast requires an ArrayList at runtime, and both send and setCameraResult build
        // ArrayLists of Parcelable Uri values.
        requireActivity().setResult(Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PHOTO_PATH_LIST, (ArrayList<? extends Parcelable>) paths));
        requireActivity().finish();
    }

    @Override
    public void openGallery(boolean selectMultiple) {
        // 1204: gallery request code
        MediaHelper.openGallery(ImagePickerFragment.this, 1204, selectMultiple);
    }

    @Override
    public void updateSendButton(boolean enable) {
        sendButton.setEnabled(enable);
    }

    @Override
    public void updateItem(List<Object> items, int position) {
        adapter.setItems(items);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setupCounts(int counts, int maxPhotos) {
        // With nothing counted, the button shows only the send text. Otherwise, for example, 2
        // checked of 5 gives the send text followed by 2/5.
        if (counts == 0) {
            sendButton.setText(getString(R.string.send));
        } else {
            String text = String.format("%s %s/%s",
                    getString(R.string.send),
                    counts,
                    maxPhotos
            );
            sendButton.setText(text);
        }
        // The adapter is told when the limit is reached, and the full refresh redraws every row to
        // match.
        adapter.setMaxPhotoCountReached(counts >= maxPhotos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and only then is the flag cleared.
        if (resultCode == Activity.RESULT_OK) {
            // 1203: camera request code, 1204: gallery request code
            if (requestCode == 1203) {
                // The camera result is posted to the view's message queue and runs after this
                // callback returns. Without a view it is dropped.
                if (getView() != null)
                    getView().post(() -> {
                        controller.setCameraResult(data);
                    });
            } else if (requestCode == 1204) {
                List<Uri> uriList = MediaHelper.getGalleryListPath(data);
                controller.checkPhotoFromGallery(uriList, data);
            }
            controller.setOpenGallery(false);
        }
    }

    private void showCamera() {
        // Without camera permission only a hint is shown; no permission request is made here.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            controller.setOpenGallery(true);
            // The returned URI is stored in the controller and later handed back as the single
            // result.
            Uri uri = MediaHelper.showCamera(ImagePickerFragment.this, 1203);
            controller.setNewPhotoPath(uri);
        } else {
            Toast.makeText(requireContext(), R.string.permissions_string_camera_help_text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen for anything other than the gallery or camera ends the activity.
        if (!controller.isOpenGallery())
            requireActivity().finish();
    }

}
