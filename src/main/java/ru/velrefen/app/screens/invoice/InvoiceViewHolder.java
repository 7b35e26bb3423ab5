/*
 * Fills one invoice row of a list from an Invoice; the SelfInflatingViewHolder base inflates
 * item_invoice before the views are looked up. bind writes the number, price, period, status and
 * an address, then sets which views show and sends taps to an OnInvoiceClickListener.
 */
package ru.velrefen.app.screens.invoice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.helpers.StringsHelper;

public class InvoiceViewHolder extends SelfInflatingViewHolder {
    private final AppCompatTextView number;
    private final AppCompatTextView status;
    private final AppCompatTextView date;
    private final AppCompatTextView price;
    private final AppCompatTextView address;
    private final Button payButton;

    public InvoiceViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super(R.layout.item_invoice, inflater, parent);
        number = itemView.findViewById(R.id.invoice_number);
        status = itemView.findViewById(R.id.invoice_status);
        date = itemView.findViewById(R.id.invoice_period);
        price = itemView.findViewById(R.id.price);
        // This id comes from the ru.velrefen.matreshkacity.android R class, not ru.velrefen.R, so
        // changing the import changes which id is looked up.
        address = itemView.findViewById(ru.velrefen.matreshkacity.android.R.id.address);
        payButton = itemView.findViewById(R.id.invoice_payment);
    }

    public void bind(final Invoice item, ConfigurationItem configurationItem, boolean addIdToArrears, int totalDebt, OnInvoiceClickListener listener) {
        Context context = itemView.getContext();
        number.setText(String.format("%s%s", context.getString(R.string.number_sign), item.getBillNumber()));
        // The price is formatted by StringsHelper with the "0.00" pattern.
        price.setText(StringsHelper.getFormattedPrice(item.getSum(), "0.00", true));
        date.setText(item.getPeriodStr());
        status.setText(item.getStatusStr());
        status.setTextColor(item.getStatusColor());

        // The invoice's own location is used if it is non-empty, otherwise the configuration
        // item's location without the city, otherwise an empty string; a non-null
        // configurationItem must have a non-null address.
        String itemAddress = "";
        if (!TextUtils.isEmpty(item.getItemLocation()))
            itemAddress = item.getItemLocation();
        else if (configurationItem != null)
            itemAddress = StringsHelper.getAddressWithoutCity(configurationItem.getAddress().getLocation());
        // The three flavour checks are separate ifs, so each one that matches is applied in turn
        // (las, then meta, then sajva), each working on the previous result.
        if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_las)))
            itemAddress = StringsHelper.getLasAddress(itemAddress);
        if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_meta)))
            itemAddress = StringsHelper.getMetaAddress(itemAddress);
        if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_sajva)))
            itemAddress = StringsHelper.getSajvaAddress(itemAddress);
        address.setText(itemAddress);

        // Visibility follows the created date, not the period string shown in this view, so an
        // invoice without a created date hides its period.
        date.setVisibility((item.getCreatedDateObject() == null) ? View.GONE : View.VISIBLE);
        payButton.setVisibility(item.canPay() ? View.VISIBLE : View.GONE);
        // Listeners are set again on each bind so a recycled row reports the invoice it now shows;
        // a null listener makes taps do nothing.
        itemView.setOnClickListener(v -> {
            if (listener != null) listener.onInvoiceClicked(item);
        });
        payButton.setOnClickListener(v -> {
            if (listener != null)
                listener.onPayButtonClicked(item);
        });
        if (addIdToArrears) payButton.setBackgroundTintList(ColorStateList.valueOf(
                payButton.getContext().getResources().getColor(R.color.message_for_debtor)));
    }

    /**
     * Row taps and pay-button taps arrive separately, each with the bound invoice.
     */
    public interface OnInvoiceClickListener {
        void onInvoiceClicked(Invoice item);

        void onPayButtonClicked(Invoice item);
    }
}
