package ru.velrefen.app.screens._base.ui;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a mixed list of items; subclasses pick a view holder by the item's class.
 * {@link #getItems()} is the live list: a caller that changes it notifies the adapter itself.
 */
public abstract class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LayoutInflater inflater;
    protected List<Object> items = new ArrayList<>();

    public MainAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Replaces the items with a copy of the given list; null leaves the list empty.
     */
    public void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void addItems(List<?> newItems) {
        addItems(items.size(), newItems);
    }

    public void addItems(int position, List<?> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        items.addAll(position, newItems);
        notifyItemRangeInserted(position, newItems.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
