/*
 * Shows the attached photos of a request as a horizontal strip with a title and a button for
 * adding more. The title counts the photos against the allowed maximum. The constructor wires the
 * list to its own AttachedFilesLineAdapter once. Each bind then pushes the current files and the
 * remove listener into that adapter and replaces the add button's click handler, so a recycled
 * holder answers for the item it now shows.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.adapter_items.AttachedFilesList;

/**
 * The photos of the new request in a line, with a button that adds more.
 */
public class PhotosLineViewHolder extends SelfInflatingViewHolder {
    private final TextView titleView;
    private final View addButton;
    private final AttachedFilesLineAdapter adapter;

    PhotosLineViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request_files_line, inflater, parent);
        titleView = itemView.findViewById(R.id.files_title);
        addButton = itemView.findViewById(R.id.add_files_button);
        RecyclerView filesList = itemView.findViewById(R.id.files_list);
        filesList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new AttachedFilesLineAdapter(inflater);
        filesList.setAdapter(adapter);
        ((TextView) addButton).setText(R.string.request_add_photo);
    }

    void bind(AttachedFilesList photos, OnPhotoClickListener onPhotoClickListener,
              RequestPhotoViewHolder.OnPhotoRemoveClickListener onRemoveClickListener) {
        // A null file list counts as zero instead of failing: with a maximum of 5 the title gets
        // the arguments 0 and 5. The adapter still receives the null list as it is.
        int count = photos.getFiles() == null ? 0 : photos.getFiles().size();
        titleView.setText(itemView.getContext().getString(R.string.request_photos_title, count, photos.getPhotoMaxCount()));
        adapter.setFiles(photos.getFiles(), onRemoveClickListener);
        addButton.setOnClickListener(v -> {
            // With no listener the button stays clickable but does nothing.
            if (onPhotoClickListener != null) {
                onPhotoClickListener.onPhotoClicked();
            }
        });
    }

    public interface OnPhotoClickListener {
        void onPhotoClicked();
    }
}
