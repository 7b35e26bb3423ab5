/*
 * Fills the header row of a receipts list with the address, the personal account label and the
 * payment type from a `ReceiptInfo`.
 */
package ru.velrefen.app.screens.bills.receipts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.App;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.adapter_items.ReceiptInfo;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.matreshkacity.android.R;

public class ReceiptsAddressViewHolder extends SelfInflatingViewHolder {

    private TextView address = itemView.findViewById(R.id.address);
    private TextView addressAccount = itemView.findViewById(ru.velrefen.R.id.address_account);
    private TextView paymentType = itemView.findViewById(ru.velrefen.R.id.payment_type);

    public ReceiptsAddressViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(ru.velrefen.R.layout.item_receipt_address, inflater, parent);
    }

    public void bind(ReceiptInfo receiptInfo) {
        ConfigurationItem configurationItem = receiptInfo.getConfigurationItem();
        // Each flavour string resource is compared to "CityBusiness", and the first match picks
        // the address formatter. If none match, the address is shown without the city.
        if ("CityBusiness".equals(itemView.getContext().getString(ru.velrefen.R.string.flavour_las))) {
            address.setText(StringsHelper.getLasAddress(configurationItem.getAddress().getLocation()));
        } else if ("CityBusiness".equals(itemView.getContext().getString(ru.velrefen.R.string.flavour_meta))) {
            address.setText(StringsHelper.getMetaAddress(configurationItem.getAddress().getLocation()));
        } else if ("CityBusiness".equals(itemView.getContext().getString(ru.velrefen.R.string.flavour_sajva))) {
            address.setText(StringsHelper.getSajvaAddress(configurationItem.getAddress().getLocation()));
        } else {
            address.setText(StringsHelper.getAddressWithoutCity(configurationItem.getAddress().getLocation()));
        }
        // With no personal account, a plain account label is shown. Otherwise the number prefix
        // and the number are joined with no separator by "%s%s".
        if (configurationItem.getPersonalAccount() == null) {
            addressAccount.setText(ru.velrefen.R.string.summary_screen_account);
        } else {
            addressAccount.setText(String.format("%s%s", App.getContext().getString(ru.velrefen.R.string.summary_screen_account_number), configurationItem.getPersonalAccount().getNumber()));
        }
        // The row is made visible on every bind, and the text comes from the service type's
        // description resource.
        paymentType.setVisibility(View.VISIBLE);
        paymentType.setText(receiptInfo.getServiceType().getDescriptionResId());
    }
}
