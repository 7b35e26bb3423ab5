/*
 * Feeds the cells of one horizontal photos or documents line, one RequestPhotoViewHolder per
 * attached file, each given the same remove listener.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.domain.models.AttachedFile;

/**
 * The cells of a photos or files line of the new request form.
 */
class AttachedFilesLineAdapter extends RecyclerView.Adapter<RequestPhotoViewHolder> {
    private final LayoutInflater inflater;
    private List<AttachedFile> files = new ArrayList<>();
    private RequestPhotoViewHolder.OnPhotoRemoveClickListener onRemoveClickListener;

    AttachedFilesLineAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    void setFiles(List<AttachedFile> files, RequestPhotoViewHolder.OnPhotoRemoveClickListener onRemoveClickListener) {
        // A null list becomes an empty one, so getItemCount and binding never see null; a non-null
        // list is kept by reference, not copied.
        this.files = files == null ? new ArrayList<>() : files;
        this.onRemoveClickListener = onRemoveClickListener;
        // The whole line is redrawn, because the new list may differ from the old one at any
        // position and in size.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RequestPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RequestPhotoViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RequestPhotoViewHolder holder, int position) {
        holder.bind(files.get(position), onRemoveClickListener);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
