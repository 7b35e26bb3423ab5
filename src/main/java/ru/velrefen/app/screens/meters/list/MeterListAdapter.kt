/*
 * Binds MeterInfo items to meter card rows on top of BaseAdapter, which is given the empty-state
 * message and icon. Each row is a MeterListViewHolder that shares the two click callbacks, one for
 * entering a new value and one for opening the history.
 */
package ru.velrefen.app.screens.meters.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import ru.velrefen.app.screens._base.ui.recycler.BaseAdapter
import ru.velrefen.app.screens._base.ui.recycler.DiffUtilCallback
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.databinding.ItemMeterCardBinding
import ru.velrefen.domain.models.meters.MeterInfo

class MeterListAdapter(
    private val context: Context,
    noDataMessage: String,
    noDataIcon: Int,
    private val onEnterNewValueClick: ItemClick<MeterInfo>,
    private val onHistoryClick: ItemClick<MeterInfo>
) : BaseAdapter<MeterListViewHolder, MeterInfo>(
    noDataString = noDataMessage,
    noDataIcon = noDataIcon
) {

    override fun getItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MeterListViewHolder {
        // The inflater is taken from the adapter's context through the system service, not from
        // the parent view.
        val binding = ItemMeterCardBinding.inflate(
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            parent,
            false
        )

        return MeterListViewHolder(
            binding,
            onEnterNewValueClick,
            onHistoryClick
        )
    }

    /**
     * Both checks use equals on the whole MeterInfo. So any changed field makes DiffUtil treat the
     * row as removed and reinserted, not as an item whose contents changed.
     */
    override fun getDiffUtils(
        oldItems: List<MeterInfo>,
        newItems: List<MeterInfo>
    ): DiffUtilCallback<MeterInfo> {
        return object : DiffUtilCallback<MeterInfo>(oldItems, newItems) {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition] == newItems[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }
}
