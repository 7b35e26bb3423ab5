/*
 * Shows one service line of a bill: its name, and its price formatted through StringsHelper with
 * the "0.00" pattern. Both text views are looked up once in the constructor and reused on every
 * bind.
 */
package ru.velrefen.app.screens.invoice.info.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.StringsHelper;

/**
 * One service of a bill with its price.
 */
public class InvoiceServiceViewHolder extends SelfInflatingViewHolder {
    private final TextView name;
    private final TextView price;

    public InvoiceServiceViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_invoice_service, inflater, parent);
        name = itemView.findViewById(R.id.invoice_service_name);
        price = itemView.findViewById(R.id.invoice_service_price);
    }

    public void bind(Service service) {
        name.setText(service.getName());
        price.setText(StringsHelper.getFormattedPrice(service.getPrice(), "0.00", true));
    }
}
