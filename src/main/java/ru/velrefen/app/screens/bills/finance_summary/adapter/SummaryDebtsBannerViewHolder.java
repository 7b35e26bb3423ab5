/*
 * Builds one banner row with a utilities card and a repair card, and fills both from one accounts
 * status. Both card holders are made once, in the constructor, and their views are added to the
 * container there, so bind only refreshes them. Both cards get the same pay listener and differ
 * only by the payment type and label their subclasses return.
 */
package ru.velrefen.app.screens.bills.finance_summary.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.R;
import ru.velrefen.domain.models.SummaryAccountsStatus;

/**
 * Shown when both utilities and repair are owed: a row of two cards, each paying its own debt of
 * all addresses.
 */
public class SummaryDebtsBannerViewHolder extends RecyclerView.ViewHolder {
    private final UtilitiesDebtSliderViewHolder utilities;
    private final RepairDebtSliderViewHolder repair;

    public SummaryDebtsBannerViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        super(inflater.inflate(R.layout.item_summary_debts_banner, parent, false));
        LinearLayout container = itemView.findViewById(R.id.debts_banner_container);
        utilities = new UtilitiesDebtSliderViewHolder(inflater, container);
        repair = new RepairDebtSliderViewHolder(inflater, container);
        // The order of the addView calls places the utilities card first and the repair card
        // second.
        container.addView(utilities.itemView);
        container.addView(repair.itemView);
    }

    public void bind(SummaryAccountsStatus status, BulkDebtSliderViewHolder.OnPayClickListener listener) {
        utilities.bind(status.getUtilities(), listener);
        repair.bind(status.getRepair(), listener);
    }
}
