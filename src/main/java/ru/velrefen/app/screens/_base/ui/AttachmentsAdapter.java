/*
 * Shows AttachedFile items in cells, either an image preview loaded with Glide or the file's name.
 * Items come from MainAdapter's list and every cell uses one view holder type. Each bind sets up
 * the cell's click handlers. The handlers read the two listener fields only when clicked, so
 * setting a listener later still takes effect on cells already bound.
 */
package ru.velrefen.app.screens._base.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AttachedFile;

/**
 * Row of attached files: a picture preview for images, the file name for other files. With
 * removable set, each cell has a button that reports the file to remove.
 */
public class AttachmentsAdapter extends MainAdapter {

    /**
     * Fixed at construction; applied to the remove button on every bind.
     */
    private final boolean removable;
    /**
     * May be null: a click on remove then does nothing.
     */
    private OnImageRemoveClickListener onImageRemoveClickListener;
    private OnAttachmentClickListener onAttachmentClickListener;

    public AttachmentsAdapter(LayoutInflater inflater, boolean removable) {
        super(inflater);
        this.removable = removable;
    }

    public void setOnImageRemoveClickListener(OnImageRemoveClickListener onImageRemoveClickListener) {
        this.onImageRemoveClickListener = onImageRemoveClickListener;
    }

    public void setOnAttachmentClickListener(OnAttachmentClickListener onAttachmentClickListener) {
        this.onAttachmentClickListener = onAttachmentClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is ignored.
        return new AttachmentViewHolder(inflater, parent);
    }

    /**
     * Each item in the list must be an AttachedFile, or the cast fails.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AttachmentViewHolder) holder).bind((AttachedFile) items.get(position));
    }

    private class AttachmentViewHolder extends SelfInflatingViewHolder {
        private final ImageView preview;
        private final TextView name;
        private final View removeButton;

        AttachmentViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(R.layout.item_attachment, inflater, parent);
            preview = itemView.findViewById(R.id.attachment_preview);
            name = itemView.findViewById(R.id.attachment_name);
            removeButton = itemView.findViewById(R.id.attachment_remove);
        }

        void bind(AttachedFile file) {
            Uri uri = file.getUri();
            // A URI with a non-empty path counts as a local file and is loaded directly; otherwise
            // the server URL is loaded, so getUri must not return null.
            boolean local = !TextUtils.isEmpty(uri.getPath());
            if (file.isImage()) {
                preview.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                Glide.with(preview).load(local ? uri : file.getUrl()).centerCrop().into(preview);
            } else {
                preview.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                // Name fallback: getName, then getFileName, then the URI's last path segment.
                String fileName = file.getName() != null ? file.getName() : file.getFileName();
                name.setText(fileName != null ? fileName : uri.getLastPathSegment());
            }
            // Visibility is set on every bind, since recycled cells keep what the last bind set.
            removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
            // The listener is read at click time and gets this cell's file, so the caller decides
            // how to remove it and notify the adapter.
            removeButton.setOnClickListener(v -> {
                if (onImageRemoveClickListener != null) {
                    onImageRemoveClickListener.onRemoveClicked(file);
                }
            });
            // A click anywhere on the cell reports the file, if a listener is set.
            itemView.setOnClickListener(v -> {
                if (onAttachmentClickListener != null) {
                    onAttachmentClickListener.onAttachmentClicked(file);
                }
            });
        }
    }

    public interface OnImageRemoveClickListener {
        void onRemoveClicked(AttachedFile file);
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClicked(AttachedFile file);
    }
}
