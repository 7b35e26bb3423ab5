package ru.velrefen.app.screens.bills.finance_summary.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.velrefen.R;
import ru.velrefen.domain.models.PaymentInfo;

/**
 * Card of the debts banner for the capital repair debt of all addresses.
 */
public class RepairDebtSliderViewHolder extends BulkDebtSliderViewHolder {

    public RepairDebtSliderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent);
    }

    @Override
    public PaymentInfo.Type getPaymentType() {
        return PaymentInfo.Type.BULK_REPAIR_PAYMENT;
    }

    @Override
    public int getLabel() {
        return R.string.summary_screen_repair_header;
    }
}
