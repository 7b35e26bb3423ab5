/*
 * Binds one personal-account debt row, with the number placed into a string resource and the debt
 * formatted with the pattern "0.00".
 */
package ru.velrefen.app.screens.dashboard.view_holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AccountDebt;
import ru.velrefen.helpers.StringsHelper;

/**
 * Row of the debtor message: a personal account number and its debt.
 */
public class DebtInfoViewHolder extends SelfInflatingViewHolder {
    private final TextView number;
    private final TextView debt;

    public DebtInfoViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_debt_info, inflater, parent);
        number = itemView.findViewById(R.id.account_number);
        debt = itemView.findViewById(R.id.account_debt);
    }

    public void bind(AccountDebt accountDebt) {
        number.setText(itemView.getContext().getString(R.string.dashboard_debtor_account, accountDebt.getNumber()));
        // A null debt leaves the amount empty instead of showing a number.
        debt.setText(accountDebt.getDebt() == null ? "" : StringsHelper.getFormattedPrice(accountDebt.getDebt(), "0.00", true));
    }
}
