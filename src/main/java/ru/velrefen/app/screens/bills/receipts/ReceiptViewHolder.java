/*
 * Shows one receipt row labelled with the receipt's month and year, and sends taps on either the
 * icon or the link to the same listener with that receipt.
 */
package ru.velrefen.app.screens.bills.receipts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.modern.helpers.DatesHelper;

public class ReceiptViewHolder extends SelfInflatingViewHolder {

    /**
     * Field initializers run after the super constructor has inflated the layout, so `itemView` is
     * already set here.
     */
    private TextView monthReceipt = itemView.findViewById(R.id.month_receipt);
    private View receiptIcon = itemView.findViewById(R.id.receipt_icon);
    private View receiptLink = itemView.findViewById(R.id.receipt_link);

    public ReceiptViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_receipt, inflater, parent);
    }

    public void bind(PersonalAccountReceipt receipt, OnActionListener listener) {
        monthReceipt.setText(DatesHelper.getFormattedMonthWithYearForReceipt(receipt.getReceiptDate()));
        receiptIcon.setOnClickListener(view -> {
            // With a null listener the taps do nothing; both views call the same callback.
            if (listener != null) listener.onReceiptClickListener(receipt);
        });
        receiptLink.setOnClickListener(view -> {
            if (listener != null) listener.onReceiptClickListener(receipt);
        });
    }

    public interface OnActionListener {
        void onReceiptClickListener(PersonalAccountReceipt receipt);
    }
}
