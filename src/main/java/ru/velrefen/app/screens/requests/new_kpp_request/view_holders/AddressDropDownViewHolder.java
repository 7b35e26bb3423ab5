/*
 * Shows a configuration item's name and city-less address in an address field with a drop-down
 * button, and sends taps on either view to one callback. The constructor inflates the layout once
 * and looks up both views. Each bind builds the text from the item, lets StringsHelper rewrite it
 * for matching build flavours, then replaces both click listeners.
 */
package ru.velrefen.app.screens.requests.new_kpp_request.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.matreshkacity.android.R;

public class AddressDropDownViewHolder extends SelfInflatingViewHolder {
    private EditText addressInput;
    private View dropDownButton;

    public AddressDropDownViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        super(ru.velrefen.R.layout.item_address_dropdown, layoutInflater, parent);
        addressInput = itemView.findViewById(R.id.address);
        dropDownButton = itemView.findViewById(ru.velrefen.R.id.drop_down_button);
    }

    /**
     * The base text is the name, a space, then the location without its city in brackets. If
     * getAddressWithoutCity returns "Lenina 5" for the item "Gate 1", the text is "Gate 1 (Lenina
     * 5)". The three flavour checks are independent, so each one that matches rewrites the output
     * of the one before.
     */
    public void bind(ConfigurationItem data, OnAddressClickListener listener) {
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

        // Both views call the same callback, so a tap on the text and a tap on the button mean the
        // same thing. With a null listener both taps do nothing.
        addressInput.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddressInputClicked();
            }
        });
        dropDownButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddressInputClicked();
            }
        });
    }

    public interface OnAddressClickListener{
        void onAddressInputClicked();
    }
}
