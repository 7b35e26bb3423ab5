/*
 * Renders address suggestions as list rows and reports a tapped row to one optional listener. Each
 * row shows a verified mark for registered addresses, plus the suggestion text followed by its
 * city, which helpers may rewrite depending on flavour string resources.
 */
package ru.velrefen.app.screens.login.tenant_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.velrefen.R;
import ru.velrefen.domain.models.AddressSuggestion;
import ru.velrefen.helpers.StringsHelper;

public class AddressSuggestionsAdapter extends ArrayAdapter<AddressSuggestion> {

    private OnAddressClickListener mOnAddressClickListener;

    public AddressSuggestionsAdapter(Context context, int resource, List<AddressSuggestion> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when one is given and inflates the layout only otherwise.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_address_suggestion, parent, false);
        }
        AddressSuggestion address = getItem(position);

        View verifiedContainer = view.findViewById(R.id.verified_container);
        verifiedContainer.setVisibility(address.isRegistered() ? View.VISIBLE : View.GONE);

        TextView addressTextView = view.findViewById(ru.velrefen.matreshkacity.android.R.id.address);
        // For value "Lenina St, 5" and city "Kazan" this gives "Lenina St, 5, Kazan".
        String addressText = String.format("%s, %s", address.getValue(), address.getData().getCity());

        // The three flavour checks are independent. If more than one resource equals
        // "CityBusiness", each rewrite is applied in turn to the already rewritten text.
        if ("CityBusiness".equals(view.getContext().getString(R.string.flavour_las)))
            addressText = StringsHelper.getLasAddress(addressText);
        if ("CityBusiness".equals(view.getContext().getString(R.string.flavour_meta)))
            addressText = StringsHelper.getMetaAddress(addressText);
        if ("CityBusiness".equals(view.getContext().getString(R.string.flavour_sajva)))
            addressText = StringsHelper.getSajvaAddress(addressText);

        addressTextView.setText(addressText);
        // The click listener is set again on every bind, so a recycled row reports its current
        // item. With no listener set, a tap does nothing.
        view.setOnClickListener(v -> {
            if (mOnAddressClickListener != null)
                mOnAddressClickListener.onAddressClicked(address);
        });

        return view;
    }

    public void setOnAddressClickListener(OnAddressClickListener onAddressClickListener) {
        mOnAddressClickListener = onAddressClickListener;
    }

    public interface OnAddressClickListener {
        void onAddressClicked(AddressSuggestion address);
    }
}
