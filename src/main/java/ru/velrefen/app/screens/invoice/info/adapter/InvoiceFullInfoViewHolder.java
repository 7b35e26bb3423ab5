/*
 * Shows one invoice's details in a list row: the period, a service name, an address and two
 * attachment controls. The service name comes from the ticket basis if there is one, otherwise
 * from the service basis. The address is the invoice's own item location, or else the
 * configuration item's address without the city, then reshaped by any matching flavour rule. The
 * icon and the link both pass the invoice's attachment to the listener given in bind. The view
 * fields are set in field initializers, which run after the superclass constructor has inflated
 * the layout.
 */
package ru.velrefen.app.screens.invoice.info.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Attachment;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.helpers.StringsHelper;

public class InvoiceFullInfoViewHolder extends SelfInflatingViewHolder {
    private TextView invoiceDate = itemView.findViewById(R.id.invoice_date);
    private View attachmentIcon = itemView.findViewById(R.id.receipt_icon);
    private TextView attachmentLink = itemView.findViewById(R.id.attachment);
    private TextView serviceName = itemView.findViewById(R.id.service_name);
    /**
     * This id comes from a different generated R class than the other views.
     */
    private TextView address = itemView.findViewById(ru.velrefen.matreshkacity.android.R.id.address);


    public InvoiceFullInfoViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_invoice_full_info, inflater, parent);
    }

    public void bind(Invoice invoice,ConfigurationItem configurationItem, OnAttachmentClickListener listener) {
        invoiceDate.setText(invoice.getPeriodStr());
        // If neither basis is present, serviceName is not set and keeps its current text.
        if (invoice.getPaymentTicketBasis() != null) {
            serviceName.setText(invoice.getPaymentTicketBasis().getSubject());
        } else if (invoice.getPaymentServiceBasis() != null) {
            serviceName.setText(invoice.getPaymentServiceBasis().getName());
        }
        // Precedence: the invoice's own location, then the configuration item's address, then an
        // empty string; a non-null configurationItem is assumed to have a non-null address.
        String location = "";
        if (!TextUtils.isEmpty(invoice.getItemLocation())) {
            location = invoice.getItemLocation();
        } else if (configurationItem != null) {
            location = StringsHelper.getAddressWithoutCity(configurationItem.getAddress().getLocation());
        }
        // The three flavour checks are independent, so when more than one resource equals the
        // value the transforms chain in the order las, meta, sajva.
        if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_las))) {
            location = StringsHelper.getLasAddress(location);
        }
        if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_meta))) {
            location = StringsHelper.getMetaAddress(location);
        }
        if ("CityBusiness".equals(itemView.getContext().getString(R.string.flavour_sajva))) {
            location = StringsHelper.getSajvaAddress(location);
        }

        address.setText(location);
        // A null listener makes both clicks do nothing, and each bind replaces the handlers from
        // any earlier bind.
        attachmentIcon.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAttachmentClicked(invoice.getAttachment());
            }
        });
        attachmentLink.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAttachmentClicked(invoice.getAttachment());
            }
        });
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClicked(Attachment attachment);
    }
}
