/*
 * Specializes the bulk debt card for the utilities debt by overriding only the payment type and
 * the label. Inflating and binding come unchanged from the base class, which the constructor
 * passes through to.
 */
package ru.velrefen.app.screens.bills.finance_summary.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.velrefen.R;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Card of the debts banner for the utilities debt of all addresses.
 */
public class UtilitiesDebtSliderViewHolder extends BulkDebtSliderViewHolder {

    public UtilitiesDebtSliderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent);
    }

    @Override
    public PaymentInfo.Type getPaymentType() {
        return PaymentInfo.Type.BULK_UTILITIES_PAYMENT;
    }

    @Override
    public int getLabel() {
        return R.string.summary_screen_hcu_header;
    }
}
