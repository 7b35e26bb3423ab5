/*
 * Fills a header row for one of three bulk payment kinds. bind sets the formatted balance and
 * picks the header and button strings from the payment type. It passes clicks to
 * OnPayClickListener with the same type and status, and colours the button for debtors. The
 * layout's original tint is kept so a reused row can drop the debtor colour.
 */
package ru.velrefen.app.screens.bills.finance_summary.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.matreshkacity.android.R;

public class BulkPaymentHeaderViewHolder extends SelfInflatingViewHolder {
    private final TextView header;
    private final TextView balance;
    private final Button payButton;
    private final ColorStateList payButtonTint;

    BulkPaymentHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(ru.velrefen.R.layout.item_summary_bulk_header, inflater, parent);

        header = itemView.findViewById(R.id.header);
        balance = itemView.findViewById(ru.velrefen.R.id.balance);
        payButton = itemView.findViewById(ru.velrefen.R.id.month_receipt);
        payButtonTint = payButton.getBackgroundTintList();
    }

    /**
     * status must be non-null, since its sum and debtor flag are read without a check.
     */
    public void bind(PaymentInfo.Type type, AccountPaymentStatus status, OnPayClickListener listener) {
        balance.setText(StringsHelper.getFormattedPrice(status.getSum(), "0.00", true));

        // Types other than the three listed match no case, leaving the header and button text from
        // the layout or from an earlier bind.
        switch (type) {
            case BULK_TOTAL_PAYMENT:
                header.setText(ru.velrefen.R.string.summary_screen_total_header);
                payButton.setText(ru.velrefen.R.string.summary_screen_pay_all);
                break;
            case BULK_UTILITIES_PAYMENT:
                header.setText(ru.velrefen.R.string.summary_screen_hcu_header);
                payButton.setText(ru.velrefen.R.string.pay);
                break;
            case BULK_REPAIR_PAYMENT:
                header.setText(ru.velrefen.R.string.summary_screen_repair_header);
                payButton.setText(ru.velrefen.R.string.pay);
                break;
        }

        payButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPayClickListener(type, status);
            }
        });

        // A null debtor flag counts as not a debtor; the else branch restores the saved tint so a
        // row bound earlier as a debtor loses the red tint.
        if (status.isDebtor() != null && status.isDebtor()) {
            payButton.setBackgroundTintList(ColorStateList.valueOf(payButton.getContext().
                    getResources().getColor(ru.velrefen.R.color.message_for_debtor)));
        } else {
            payButton.setBackgroundTintList(payButtonTint);
        }
    }

    public interface OnPayClickListener {
        void onPayClickListener(PaymentInfo.Type type, AccountPaymentStatus status);
    }
}
