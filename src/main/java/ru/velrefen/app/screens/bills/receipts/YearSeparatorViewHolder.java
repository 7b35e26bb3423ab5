/*
 * A row holding one year heading in the receipts list. The public constructor inflates the view
 * binding and passes it to the private one. That constructor hands the binding's root to
 * RecyclerView.ViewHolder and keeps the binding, so bind can set the year text without looking the
 * view up.
 */
package ru.velrefen.app.screens.bills.receipts;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.velrefen.databinding.ItemYearSeparatorPaddedBinding;
import ru.velrefen.domain.models.adapter_items.YearSeparator;

/**
 * The year heading above the receipts of that year.
 */
public class YearSeparatorViewHolder extends RecyclerView.ViewHolder {
    private final ItemYearSeparatorPaddedBinding binding;

    public YearSeparatorViewHolder(LayoutInflater inflater, ViewGroup parent) {
        this(ItemYearSeparatorPaddedBinding.inflate(inflater, parent, false));
    }

    private YearSeparatorViewHolder(ItemYearSeparatorPaddedBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(YearSeparator separator) {
        binding.textYear.setText(separator.getYear());
    }
}
