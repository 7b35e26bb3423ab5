/*
 * Binds the pay row that follows a bill. The button is shown only when the wrapped bill canPay,
 * and a tap hands that bill to the listener. A null listener leaves taps with no effect.
 */
package ru.velrefen.app.screens.invoice.info.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.adapter_items.InvoiceButtons;

/**
 * The pay button under a bill; it shows only while the bill can be paid.
 */
public class InvoiceButtonsViewHolder extends SelfInflatingViewHolder {
    private final Button payButton;

    public InvoiceButtonsViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_invoice_buttons, inflater, parent);
        payButton = itemView.findViewById(R.id.invoice_pay_button);
    }

    public void bind(InvoiceButtons buttons, OnPayClickListener listener) {
        Invoice invoice = buttons.getInvoice();
        // GONE rather than INVISIBLE, so the row collapses and takes no space when the bill cannot
        // be paid.
        payButton.setVisibility(invoice.canPay() ? View.VISIBLE : View.GONE);
        // The lambda captures this bind's listener and bill. Changing the adapter's listener later
        // reaches this row only after it is bound again.
        payButton.setOnClickListener(v -> {
            if (listener != null) listener.onPayClicked(invoice);
        });
    }

    public interface OnPayClickListener {
        void onPayClicked(Invoice invoice);
    }
}
