/*
 * Shows a meter's history as a mixed list of year separator rows and meter reading rows.
 * getItemViewType splits the base adapter's data type into the two MeterHistory view types by item
 * class. Both view holder factories turn those types into holders and give every reading row the
 * same MeterUnit; any other type is handed to the base adapter.
 */
package ru.velrefen.app.screens.meters.history

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import ru.velrefen.app.screens._base.ui.recycler.BaseAdapter
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.app.screens._base.ui.recycler.DiffUtilCallback
import ru.velrefen.app.screens._base.ui.recycler.State
import ru.velrefen.databinding.ItemMeterHistoryBinding
import ru.velrefen.databinding.ItemYearSeparatorPaddedBinding
import ru.velrefen.domain.models.adapter_items.YearSeparator
import ru.velrefen.domain.models.meters.MeterUnit
import ru.velrefen.domain.models.meters.MeterValue

class MeterHistoryAdapter(
    private val context: Context,
    private val meterUnit: MeterUnit
) : BaseAdapter<BaseViewHolder<*>, Any>() {
    /**
     * Builds a holder for a type from getItemViewType: METER gets a reading holder bound to
     * meterUnit, and YEAR gets a padded separator holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return if (viewType == MeterHistory.METER.value) {
            MeterHistoryViewHolder(
                ItemMeterHistoryBinding.inflate(layoutInflater, parent, false),
                meterUnit
            )
        } else if (viewType == MeterHistory.YEAR.value) {
            YearViewHolder(ItemYearSeparatorPaddedBinding.inflate(layoutInflater, parent, false))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Only positions the base adapter reports as DATA are split by item class, so a YearSeparator
     * becomes YEAR and a MeterValue becomes METER. An item of any other class yields 0, and
     * non-data positions keep the base adapter's own type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (State.DATA.value == super.getItemViewType(position)) {
            return when (items[position]) {
                is YearSeparator -> MeterHistory.YEAR.value
                is MeterValue -> MeterHistory.METER.value
                else -> 0
            }
        } else {
            super.getItemViewType(position);
        }
    }

    /**
     * Mirrors onCreateViewHolder type for type, so a change to one mapping has to be made in the
     * other as well.
     */
    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return if (viewType == MeterHistory.METER.value) {
            MeterHistoryViewHolder(
                ItemMeterHistoryBinding.inflate(layoutInflater, parent, false),
                meterUnit
            )
        } else if (viewType == MeterHistory.YEAR.value) {
            YearViewHolder(ItemYearSeparatorPaddedBinding.inflate(layoutInflater, parent, false))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Both checks use equals, so an item whose content changed counts as a different item. It is
     * dispatched as a removal plus an insertion rather than an in-place change.
     */
    override fun getDiffUtils(oldItems: List<Any>, newItems: List<Any>): DiffUtilCallback<Any> {
        return object : DiffUtilCallback<Any>(oldItems, newItems) {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldItems[oldItemPosition] == newItems[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }


}
