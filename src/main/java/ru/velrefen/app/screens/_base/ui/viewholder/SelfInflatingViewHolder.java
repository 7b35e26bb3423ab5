/*
 * Lets a view holder inflate its row from a layout id into the parent without attaching it, since
 * RecyclerView adds the view itself. The second constructor takes a view that is already built.
 */
package ru.velrefen.app.screens._base.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that inflates its own row layout into the list.
 */
public abstract class SelfInflatingViewHolder extends RecyclerView.ViewHolder {

    public SelfInflatingViewHolder(@LayoutRes int layoutId, LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(layoutId, parent, false));
    }

    public SelfInflatingViewHolder(android.view.View itemView) {
        super(itemView);
    }
}
