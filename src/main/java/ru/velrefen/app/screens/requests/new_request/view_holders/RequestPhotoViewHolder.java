/*
 * Renders one attachment of a new request. An image is loaded into the picture view with Glide,
 * and any other file is shown by its name. The remove button reports the bound attachment to the
 * listener. Each bind sets the visibility of both views, so a recycled holder that last showed the
 * other kind is reset.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AttachedFile;

/**
 * One photo or file attached to the new request, with a button that removes it.
 */
public class RequestPhotoViewHolder extends SelfInflatingViewHolder {
    private final ImageView photoView;
    private final TextView fileNameView;
    private final View removeButton;

    RequestPhotoViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request_photo, inflater, parent);
        photoView = itemView.findViewById(R.id.photo);
        fileNameView = itemView.findViewById(R.id.file_name);
        removeButton = itemView.findViewById(R.id.remove_button);
    }

    void bind(AttachedFile file, OnPhotoRemoveClickListener listener) {
        Uri uri = file.getUri();
        if (file.isImage()) {
            photoView.setVisibility(View.VISIBLE);
            fileNameView.setVisibility(View.GONE);
            // When the URI has an empty path, the file's URL is loaded instead. The URI itself
            // must not be null, because getPath is called on it.
            Glide.with(photoView).load(TextUtils.isEmpty(uri.getPath()) ? file.getUrl() : uri).centerCrop().into(photoView);
        } else {
            photoView.setVisibility(View.GONE);
            fileNameView.setVisibility(View.VISIBLE);
            // The display name falls back from getName to getFileName and then to the last segment
            // of the URI.
            String name = file.getName() != null ? file.getName() : file.getFileName();
            fileNameView.setText(name != null ? name : uri.getLastPathSegment());
        }
        removeButton.setOnClickListener(v -> {
            if (listener != null) {
                // The file captured at this bind is the one reported, so after a rebind a click
                // reports the new attachment.
                listener.onRemoveClicked(file);
            }
        });
    }

    public interface OnPhotoRemoveClickListener {
        void onRemoveClicked(AttachedFile attachedPhotoFile);
    }
}
