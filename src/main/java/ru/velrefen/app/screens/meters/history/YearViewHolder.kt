/*
 * Binds a year-separator row of the meter history by showing the separator's year text, and passes
 * no item click to the base holder.
 */
package ru.velrefen.app.screens.meters.history

import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.databinding.ItemYearSeparatorPaddedBinding
import ru.velrefen.domain.models.adapter_items.YearSeparator

/**
 * The year above the readings of that year.
 */
class YearViewHolder(
    private val binding: ItemYearSeparatorPaddedBinding
) : BaseViewHolder<YearSeparator>(binding.root) {

    override fun bind(item: YearSeparator) {
        binding.textYear.text = item.year
    }
}
