/*
 * Binds one slider card for a bulk payment: subclasses supply the header string resource and the
 * PaymentInfo.Type, and bind fills in the balance, connects the pay button to OnPayClickListener
 * and tints the button by the debtor flag. The layout's button tint is captured once at
 * construction, so bind can restore it on a reused holder after a debtor tint was applied.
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

public abstract class BulkDebtSliderViewHolder extends SelfInflatingViewHolder {
    private final TextView header;
    private final TextView balance;
    private final Button payButton;
    /**
     * Read from the inflated layout before any bind changes it, and reapplied for statuses that
     * are not debtors.
     */
    private final ColorStateList defaultPayButtonTint;

    public BulkDebtSliderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(ru.velrefen.R.layout.item_summary_hcu_repair_header, inflater, parent);
        header = itemView.findViewById(R.id.header);
        balance = itemView.findViewById(ru.velrefen.R.id.balance);
        payButton = itemView.findViewById(ru.velrefen.R.id.month_receipt);
        defaultPayButtonTint = payButton.getBackgroundTintList();
    }

    public void bind(AccountPaymentStatus status, OnPayClickListener onPayClickListener) {
        header.setText(getLabel());
        if (status != null) {
            balance.setText(StringsHelper.getFormattedPrice(status.getSum(), "0.00", true));

            // The lambda captures this status and the subclass's payment type, so each bind with a
            // status replaces the values a click reports.
            payButton.setOnClickListener(view -> {
                if (onPayClickListener != null) {
                    onPayClickListener.onPayClicked(getPaymentType(), status);
                }
            });

            // isDebtor returns a Boolean, so null is checked first and treated like false; only an
            // explicit true gives the debtor colour.
            if (status.isDebtor() != null && status.isDebtor()) {
                payButton.setBackgroundTintList(ColorStateList.valueOf(payButton.getContext().
                        getResources().getColor(ru.velrefen.R.color.message_for_debtor)));
            } else {
                payButton.setBackgroundTintList(defaultPayButtonTint);
            }
        }
    }

    public abstract PaymentInfo.Type getPaymentType();
    public abstract int getLabel();

    public interface OnPayClickListener{

        void onPayClicked(PaymentInfo.Type type, AccountPaymentStatus status);
    }
}
