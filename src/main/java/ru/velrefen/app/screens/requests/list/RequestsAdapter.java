/*
 * Holds the requests of a list and binds each one, with its position and one shared click
 * listener, to a RequestItemViewHolder. Rows are only appended here, and no method in this class
 * notifies the RecyclerView of changes.
 */
package ru.velrefen.app.screens.requests.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.domain.models.Request;

/**
 * Rows of the requests list. {@link #getItems()} is the live list; callers that change it notify
 * the adapter themselves.
 */
class RequestsAdapter extends RecyclerView.Adapter<RequestItemViewHolder> {

    private final LayoutInflater inflater;
    private final List<Request> items = new ArrayList<>();
    private RequestItemViewHolder.OnActualRequestClickListener onRequestClickListener;

    RequestsAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * The listener is read at bind time, so setting it after rows are bound affects only rows
     * bound later.
     */
    void setOnRequestClickListener(RequestItemViewHolder.OnActualRequestClickListener listener) {
        this.onRequestClickListener = listener;
    }

    List<Request> getItems() {
        return items;
    }

    /**
     * A null page is ignored, and duplicates are kept as they come. The caller must notify the
     * adapter of the inserted range.
     */
    void addItems(List<Request> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    @NonNull
    @Override
    public RequestItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RequestItemViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RequestItemViewHolder holder, int position) {
        holder.bind(items.get(position), position, onRequestClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
