package ru.velrefen.app.screens.image_picker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;

/**
 * First cell of the gallery strip: takes a new photo with the camera. It is disabled once the
 * limit of photos is reached.
 */
public class ImagePickerCameraHolder extends SelfInflatingViewHolder {

    public ImagePickerCameraHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_image_picker_camera, inflater, parent);
    }

    public void bind(ClickListener listener, Boolean maxPhotoCountReached) {
        boolean enabled = !Boolean.TRUE.equals(maxPhotoCountReached);
        itemView.setEnabled(enabled);
        itemView.setAlpha(enabled ? 1f : 0.5f);
        itemView.setOnClickListener(v -> {
            if (listener != null && enabled) {
                listener.onCameraClicked();
            }
        });
    }

    public interface ClickListener {
        void onCameraClicked();
    }
}
