package ru.velrefen.app.screens.payment.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo;

/**
 * A service (or tariff) row that expands and collapses its details; the arrow follows the state.
 */
public class HeadServiceViewHolder extends SelfInflatingViewHolder {
    private final TextView name;
    private final ImageView arrow;

    public HeadServiceViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_detail_head_service, inflater, parent);
        name = itemView.findViewById(R.id.head_service_name);
        arrow = itemView.findViewById(R.id.head_service_arrow);
    }

    public void bind(HeadServiceInfo item, OnArrowClickListener listener) {
        name.setText(item.getHeadService());
        arrow.setRotation(item.isExpanded() ? 180f : 0f);
        // The whole row toggles, not only the arrow. A null listener makes the row inert.
        itemView.setOnClickListener(v -> {
            if (listener != null) listener.onArrowClick(item);
        });
    }

    public interface OnArrowClickListener {
        void onArrowClick(HeadServiceInfo item);
    }
}
