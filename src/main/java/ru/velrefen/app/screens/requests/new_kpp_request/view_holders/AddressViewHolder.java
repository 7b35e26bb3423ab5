/*
 * Binds a configuration item to a single address field, building the same bracketed
 * name-and-address text as the drop-down variant but with no click handling.
 */
package ru.velrefen.app.screens.requests.new_kpp_request.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.matreshkacity.android.R;

public class AddressViewHolder extends SelfInflatingViewHolder {
    private EditText addressInput;

    public AddressViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        super(ru.velrefen.R.layout.item_address, layoutInflater, parent);
        addressInput = itemView.findViewById(R.id.address);
    }

    public void bind(ConfigurationItem data) {
        // The result is name, space, then the location without its city in brackets. The flavour
        // checks below run in order, and each one that matches may rewrite the text left by the
        // previous step.
        String address = data.getName() + " " + "(" + StringsHelper.getAddressWithoutCity(data.getAddress().getLocation()) + ")";
        if ("CityBusiness".equals(itemView.getContext().getString(ru.velrefen.R.string.flavour_las))) {
            address = StringsHelper.getLasAddress(address);
        }
        if ("CityBusiness".equals(itemView.getContext().getString(ru.velrefen.R.string.flavour_meta))) {
            address = StringsHelper.getMetaAddress(address);
        }
        if ("CityBusiness".equals(itemView.getContext().getString(ru.velrefen.R.string.flavour_sajva))) {
            address = StringsHelper.getSajvaAddress(address);
        }
        addressInput.setText(address);
    }
}
