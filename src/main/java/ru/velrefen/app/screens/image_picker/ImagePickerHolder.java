/*
 * Binds one photo of the picker: Glide loads its URI cropped to the cell, and the check mark
 * follows item.isChecked. A tap sends the listener the requested state, which is the opposite of
 * the current one, plus the holder's position. The holder never changes the item itself, so the
 * new state appears only once the row is bound again.
 */
package ru.velrefen.app.screens.image_picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.adapter_items.ImagePickerItems;

/**
 * Photo of the gallery strip with its check mark. A tap asks to toggle the check; once the
 * limit is reached, unchecked photos are dimmed.
 */
public class ImagePickerHolder extends SelfInflatingViewHolder {

    private final ImageView photo;
    private final View checkMark;

    public ImagePickerHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_image_picker, inflater, parent);
        photo = itemView.findViewById(R.id.photo);
        checkMark = itemView.findViewById(R.id.photo_check);
    }

    public void bind(ImagePickerItems.PhotoItem item, Boolean maxPhotoCountReached, ClickListener listener) {
        Glide.with(photo).load(item.getUri()).centerCrop().into(photo);
        checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        // Only unchecked photos are dimmed when the limit is reached, so photos already picked
        // stay bright. With the limit reached, a checked photo gets alpha 1 and an unchecked one
        // gets 0.5. A null flag counts as not reached.
        photo.setAlpha(!item.isChecked() && Boolean.TRUE.equals(maxPhotoCountReached) ? 0.5f : 1f);
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time rather than at bind time, so it reflects moves
                // made since binding. It can be RecyclerView.NO_POSITION while the holder is being
                // removed.
                listener.onClick(item, !item.isChecked(), getAdapterPosition());
            }
        });
    }

    public interface ClickListener {
        void onClick(ImagePickerItems.PhotoItem item, boolean isChecked, int position);
    }
}
