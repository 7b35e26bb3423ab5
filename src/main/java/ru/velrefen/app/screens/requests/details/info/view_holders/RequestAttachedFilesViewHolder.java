/*
 * Binds a request's file list into a titled horizontal strip and builds a new AttachmentsAdapter
 * on each bind. The title shows the file count. Taps go to the image or file listener passed in by
 * the outer adapter, depending on the file kind. Removal is passed on only for files that have a
 * local path.
 */
package ru.velrefen.app.screens.requests.details.info.view_holders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.AttachmentsAdapter;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.adapter_items.AttachedFilesList;

/**
 * The request's attached files in a horizontal strip. Pictures and other files report taps to
 * their own listeners; files still only on the device can be removed.
 */
class RequestAttachedFilesViewHolder extends SelfInflatingViewHolder {
    private final TextView titleView;
    private final RecyclerView filesList;

    RequestAttachedFilesViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request_info_files, inflater, parent);
        titleView = itemView.findViewById(R.id.files_title);
        filesList = itemView.findViewById(R.id.files_list);
        // The layout manager is set once here; bind only swaps the adapter.
        filesList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    void bind(AttachedFilesList data,
              RequestFullInfoAdapter.OnAttachedFileClickListener onImageClickListener,
              RequestFullInfoAdapter.OnAttachedFileClickListener onFileClickListener,
              RequestFullInfoAdapter.OnAttachedFileClickListener onImageRemoveClickListener) {
        titleView.setText(itemView.getContext().getString(R.string.request_files_title, data.getFilesCount()));
        // A file whose Uri has a non-empty path counts as local. One such file is enough, so the
        // loop stops at the first one.
        boolean hasLocalFiles = false;
        for (AttachedFile file : data.getFiles()) {
            if (!TextUtils.isEmpty(file.getUri().getPath())) {
                hasLocalFiles = true;
                break;
            }
        }
        // The flag passed is whether any local file was found above.
        AttachmentsAdapter adapter = new AttachmentsAdapter(LayoutInflater.from(itemView.getContext()), hasLocalFiles);
        adapter.setItems(data.getFiles());
        adapter.setOnAttachmentClickListener(file -> {
            // Images go to the image listener and other files to the file listener; a null
            // listener makes the tap do nothing.
            RequestFullInfoAdapter.OnAttachedFileClickListener listener = file.isImage() ? onImageClickListener : onFileClickListener;
            if (listener != null) {
                listener.onFileClicked(file);
            }
        });
        adapter.setOnImageRemoveClickListener(file -> {
            // A remove tap on a file without a local path is dropped, even when remove buttons are
            // shown because some other file in the strip is local.
            if (onImageRemoveClickListener != null && !TextUtils.isEmpty(file.getUri().getPath())) {
                onImageRemoveClickListener.onFileClicked(file);
            }
        });
        filesList.setAdapter(adapter);
    }
}
