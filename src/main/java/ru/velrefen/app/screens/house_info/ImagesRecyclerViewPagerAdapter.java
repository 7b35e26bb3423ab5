/*
 * Shows a list of attached files as pictures, each loaded by Glide from the file's URL and cropped
 * to fill its cell. The caller passes the list through setItems and may set a click listener,
 * which receives the file of the tapped cell. setItems only swaps the list reference and does not
 * notify the RecyclerView, so the caller has to refresh the adapter itself after calling it.
 */
package ru.velrefen.app.screens.house_info;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AttachedFile;

/**
 * A scrolling row of pictures from the server; a tap reports the picture.
 */
public class ImagesRecyclerViewPagerAdapter extends RecyclerView.Adapter<ImagesRecyclerViewPagerAdapter.ImageViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Never null, because it starts empty and setItems turns null into a new empty list, so
     * getItemCount can always call size. The caller's list is kept by reference, not copied.
     */
    private List<AttachedFile> items = new ArrayList<>();
    /**
     * May stay null. Each tap reads this field again, so a listener set after the rows were bound
     * still takes effect, and a null one makes taps do nothing.
     */
    private ImageClickListener imageClickListener;

    public ImagesRecyclerViewPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setItems(List<AttachedFile> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        AttachedFile file = items.get(position);
        Glide.with(holder.imageView).load(file.getUrl()).centerCrop().into(holder.imageView);
        // The lambda captures the file bound at this position. Rebinding the holder replaces the
        // listener with one for the new file, so a recycled cell never reports its old file.
        holder.itemView.setOnClickListener(v -> {
            if (imageClickListener != null) {
                imageClickListener.onImageClicked(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ImageClickListener {
        void onImageClicked(AttachedFile attachedFile);
    }

    static class ImageViewHolder extends SelfInflatingViewHolder {
        final ImageView imageView;

        ImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_service_image, inflater, parent);
            imageView = itemView.findViewById(R.id.service_image);
        }
    }
}
