/*
 * Shows meters in a BaseAdapter-based list whose items let a meter's name be changed. Each view
 * holder gets the nameChanged callback, so edits go back to whoever built the adapter, and
 * noDataMessage is passed on to BaseAdapter. List updates are diffed by Meter equality only.
 */
package ru.velrefen.app.screens.meters.changename

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import ru.velrefen.app.screens._base.ui.recycler.BaseAdapter
import ru.velrefen.app.screens._base.ui.recycler.DiffUtilCallback
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.databinding.ItemMeterChangeNameBinding
import ru.velrefen.domain.models.meters.Meter

class MeterChangeNameAdapter(
        private val context: Context,
        noDataMessage: String,
        private val nameChanged: ItemClick<Meter>
) : BaseAdapter<MeterChangeNameViewHolder, Meter>(noDataString = noDataMessage) {

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): MeterChangeNameViewHolder {
        // The inflater comes from the adapter's own context, and inflate gets false because the
        // RecyclerView attaches the item view itself.
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ItemMeterChangeNameBinding.inflate(layoutInflater, parent, false)
        return MeterChangeNameViewHolder(binding, nameChanged)
    }

    override fun getDiffUtils(oldItems: List<Meter>, newItems: List<Meter>): DiffUtilCallback<Meter> {
        return object : DiffUtilCallback<Meter>(oldItems, newItems) {
            /**
             * Item identity and contents both use Meter's equals. If equality includes the name, a
             * renamed meter counts as a different item rather than a changed one.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldItems[oldItemPosition] == newItems[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }
}
