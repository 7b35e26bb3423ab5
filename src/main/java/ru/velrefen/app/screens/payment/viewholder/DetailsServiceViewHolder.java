package ru.velrefen.app.screens.payment.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.adapter_items.DetailsServiceInfo;

/**
 * One name and value line of a service's charge details, shown while its service is expanded.
 */
public class DetailsServiceViewHolder extends SelfInflatingViewHolder {
    private final TextView name;
    private final TextView value;

    public DetailsServiceViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_detail_service, inflater, parent);
        name = itemView.findViewById(R.id.detail_name);
        value = itemView.findViewById(R.id.detail_value);
    }

    public void bind(DetailsServiceInfo item) {
        name.setText(item.getName());
        value.setText(item.getValue());
        // A recycled row must not keep the visibility of the row it showed before.
        itemView.setVisibility(item.getVisibility() ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            params.height = item.getVisibility() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(params);
        }
    }
}
