/*
 * Row holder that inflates the heading layout and puts the item's title into its single text view;
 * bind runs for each heading shown.
 */
package ru.velrefen.app.screens.payment.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.adapter_items.HeadDataInfo;

/**
 * Heading row of the charge details and tariffs lists.
 */
public class HeadViewHolder extends SelfInflatingViewHolder {
    private final TextView title;

    public HeadViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_detail_head, inflater, parent);
        title = itemView.findViewById(R.id.head_title);
    }

    /**
     * Only the text changes on rebind, so a recycled row just gets the new title.
     */
    public void bind(HeadDataInfo item) {
        title.setText(item.getTitle());
    }
}
