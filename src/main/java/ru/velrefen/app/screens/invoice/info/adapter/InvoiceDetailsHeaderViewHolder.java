package ru.velrefen.app.screens.invoice.info.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;

/**
 * The heading above the services a bill is made of.
 */
public class InvoiceDetailsHeaderViewHolder extends SelfInflatingViewHolder {

    public InvoiceDetailsHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_invoice_details_header, inflater, parent);
    }
}
