/*
 * Shows a request address in a row, picking the formatter by checking which build flavour string
 * resource reads "CityBusiness". The text view is looked up once in the constructor, and bind may
 * run many times on the same holder.
 */
package ru.velrefen.app.screens.requests.details.info.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.helpers.StringsHelper;

class RequestAddressViewHolder extends SelfInflatingViewHolder {
    private TextView addressTextView;

    RequestAddressViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request_address, inflater, parent);
        addressTextView = itemView.findViewById(R.id.address_value);
    }

    public void bind(String address) {
        // The checks run in order and the first flavour resource equal to "CityBusiness" wins, so
        // only one helper formats the address; if none match, the raw string is shown as given.
        if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_las))) {
            addressTextView.setText(StringsHelper.getLasAddress(address));
        }else if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_meta))){
            addressTextView.setText(StringsHelper.getMetaAddress(address));
        }else if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_sajva))){
            addressTextView.setText(StringsHelper.getSajvaAddress(address));
        } else {
            addressTextView.setText(address);
        }
    }
}
