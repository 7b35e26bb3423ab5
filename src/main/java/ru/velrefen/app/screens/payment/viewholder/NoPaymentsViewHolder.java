/*
 * Holder of the empty-list row: it inflates its layout once and, on each bind, writes a message
 * built from a string template and the service type's description.
 */
package ru.velrefen.app.screens.payment.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.adapter_items.NoPayments;

/**
 * Shown in place of the payments list when the account has no payments of this type yet.
 */
public class NoPaymentsViewHolder extends SelfInflatingViewHolder {
    private final TextView text;

    public NoPaymentsViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_no_payments, inflater, parent);
        text = itemView.findViewById(R.id.no_payments_text);
    }

    public void bind(NoPayments item) {
        // A null service type skips the resource lookup, so the template is still filled and
        // nothing is read from a missing type.
        String type = item.getServiceType() == null
                ? ""
                : itemView.getContext().getString(item.getServiceType().getDescriptionResId());
        text.setText(itemView.getContext().getString(R.string.no_payments, type));
    }
}
