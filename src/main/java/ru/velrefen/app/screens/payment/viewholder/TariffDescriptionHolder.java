/*
 * Holder of a tariff description row: it inflates its layout and, on bind, parses the item's HTML
 * into styled text for its text view.
 */
package ru.velrefen.app.screens.payment.viewholder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.adapter_items.TariffDescription;

/**
 * The description of an expanded tariff; the server sends it as HTML.
 */
public class TariffDescriptionHolder extends SelfInflatingViewHolder {
    private final TextView description;

    public TariffDescriptionHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_tariff_description, inflater, parent);
        description = itemView.findViewById(R.id.tariff_description);
    }

    public void bind(TariffDescription item) {
        String text = item.getDescription();
        // A null description clears the view instead of reaching the HTML parser, so a recycled
        // row does not keep the previous text.
        description.setText(text == null ? "" : Html.fromHtml(text));
    }
}
