/*
 * The adapter keeps news in load order: each page is appended at the end, and clear() empties the
 * list before new pages arrive. Each card gets its item, its position and the click listener when
 * bound.
 */
package ru.velrefen.app.screens.adverts.list.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.domain.models.Advert;

/**
 * News cards of the news list.
 */
public class AdvertsAdapter extends RecyclerView.Adapter<AdvertViewHolder> {

    private final LayoutInflater inflater;
    private final List<Advert> adverts = new ArrayList<>();
    private final OnAdvertClickListener onAdvertClickListener;

    public AdvertsAdapter(LayoutInflater inflater, OnAdvertClickListener onAdvertClickListener) {
        this.inflater = inflater;
        this.onAdvertClickListener = onAdvertClickListener;
    }

    public void addItems(List<Advert> items) {
        // The insert starts at the old size: with 10 cards shown and a page of 10, positions 10 to
        // 19 are announced.
        int start = adverts.size();
        adverts.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        adverts.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdvertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdvertViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull AdvertViewHolder holder, int position) {
        // The holder gets the listener with each bind, so it sets up the click for whatever item
        // it shows now.
        holder.bind(adverts.get(position), position, onAdvertClickListener);
    }

    @Override
    public int getItemCount() {
        return adverts.size();
    }

    public interface OnAdvertClickListener {
        void onAdvertClicked(Advert advert);
    }
}
