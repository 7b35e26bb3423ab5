/*
 * Turns a mixed list into RecyclerView rows. The base adapter's state decides each position's
 * type, and data positions are split by item class: a ConfigurationItem becomes an info header and
 * a TurnoverStatement becomes a statement row. Pay taps on a row go to the ItemClick passed in,
 * and list updates are diffed by plain equality.
 */
package ru.velrefen.app.screens.bills.detailing

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import ru.velrefen.app.screens._base.ui.recycler.BaseAdapter
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.app.screens._base.ui.recycler.DiffUtilCallback
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.app.screens._base.ui.recycler.State
import ru.velrefen.databinding.ItemDetailingBinding
import ru.velrefen.databinding.ItemDetailingInfoBinding
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.OperationHistoryItemType
import ru.velrefen.domain.models.TurnoverStatement

class DetailingAdapter(
    private val context: Context,
    private val paymentType: Int,
    private val onPaymentDebt: ItemClick<TurnoverStatement>
) : BaseAdapter<BaseViewHolder<*>, Any>() {

    override fun getItemViewType(position: Int): Int {
        // Only DATA positions are mapped by class: ConfigurationItem gives INFO, TurnoverStatement
        // gives ITEM and anything else gives 0. Positions in any other state keep the base
        // adapter's own type.
        return if (super.getItemViewType(position) == State.DATA.value) {
            when (items[position]) {
                is ConfigurationItem -> OperationHistoryItemType.INFO.value
                is TurnoverStatement -> OperationHistoryItemType.ITEM.value
                else -> 0
            }
        } else super.getItemViewType(position)
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Only the INFO type gets the info holder, which also receives paymentType. Any other
        // viewType that reaches this method, 0 included, gets a DetailingViewHolder wired to
        // onPaymentDebt.
        return if (viewType == OperationHistoryItemType.INFO.value) {
            InformationViewHolder(
                ItemDetailingInfoBinding.inflate(inflater, parent, false)
                , paymentType
            )
        } else {
            DetailingViewHolder(
                ItemDetailingBinding.inflate(inflater, parent, false), onPaymentDebt
            )
        }
    }

    override fun getDiffUtils(oldItems: List<Any>, newItems: List<Any>): DiffUtilCallback<Any> {
        return object : DiffUtilCallback<Any>(oldItems, newItems) {
            /**
             * Identity and content both compare with ==, so an item whose fields changed is seen
             * as a removal plus an insertion rather than an in-place update.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition] == newItems[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }
}
