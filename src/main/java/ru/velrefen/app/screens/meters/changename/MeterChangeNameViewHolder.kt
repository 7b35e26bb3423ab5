package ru.velrefen.app.screens.meters.changename

import android.view.inputmethod.EditorInfo
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.databinding.ItemMeterChangeNameBinding
import ru.velrefen.domain.models.meters.Meter

/**
 * One meter with its own name; the name typed in is saved with the button or the keyboard's done
 * key, and reported through the item click.
 */
class MeterChangeNameViewHolder(
    private val binding: ItemMeterChangeNameBinding,
    nameChanged: ItemClick<Meter>
) : BaseViewHolder<Meter>(binding.root, nameChanged) {

    override fun bind(item: Meter) = with(binding) {
        item.meterType.iconRes?.let { imageMeter.setImageResource(it) }
        textMeterName.text = item.name
        textMeterNumber.text = item.numberText
        editMeterName.setText(item.changedName)
        editMeterName.hint = item.name
        buttonSaveName.setOnClickListener { saveName(item) }
        editMeterName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveName(item)
            }
            false
        }
    }

    /**
     * An empty name gives the meter back its name from the server.
     */
    private fun saveName(item: Meter) {
        val name = binding.editMeterName.text?.toString()?.trim().orEmpty()
        item.changedName = name
        binding.editMeterName.clearFocus()
        itemClick?.onItemClick(item)
    }
}
