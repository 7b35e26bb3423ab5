/*
 * Binds one dropdown entry: a label and an optional sub label holding an address. StringsHelper
 * may reformat that address depending on string resources. A click returns the original object to
 * the listener.
 */
package ru.velrefen.app.screens.services.list.view_holders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.NamedDropDownType;
import ru.velrefen.helpers.StringsHelper;

public class DropDownViewHolder extends SelfInflatingViewHolder {

    private final TextView labelView;
    private final TextView subLabelView;

    DropDownViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_drop_down, inflater, parent);
        labelView = itemView.findViewById(R.id.label);
        subLabelView = itemView.findViewById(R.id.sub_label);
    }

    public void bind(Object dropDownType, OnItemClickListener listener) {
        // Items that are not NamedDropDownType get no text update, so a recycled holder keeps its
        // previous text, but the click listener is still set.
        if(dropDownType instanceof NamedDropDownType) {
            NamedDropDownType ddt = (NamedDropDownType) dropDownType;
            labelView.setText(ddt.getLabel());
            if (!TextUtils.isEmpty(ddt.getSubLabel())) {
                subLabelView.setVisibility(View.VISIBLE);
                String address = ddt.getSubLabel();

                // Each of the three resources is compared with the same literal. If several match,
                // their formatters run in this order, each on the previous result.
                if( "CityBusiness".equals(labelView.getContext().getString(R.string.flavour_las))){
                    address = StringsHelper.getLasAddress( address);
                }
                if( "CityBusiness".equals(labelView.getContext().getString(R.string.flavour_meta))) {
                    address = StringsHelper.getMetaAddress(address);
                }
                if( "CityBusiness".equals(labelView.getContext().getString(R.string.flavour_sajva))) {
                    address = StringsHelper.getSajvaAddress(address);
                }

                subLabelView.setText(address);
            } else {
                subLabelView.setVisibility(View.GONE);
            }
        }
        // The unconverted object is passed back, whatever its type.
        itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClicked(dropDownType);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClicked(Object dropDownType);
    }
}
