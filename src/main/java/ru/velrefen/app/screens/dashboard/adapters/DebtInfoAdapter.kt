/*
 * Lists account debts with one view holder type. getItemViewType maps each item to the ordinal of
 * a FieldTypes entry, and the create and bind methods turn that number back into the entry to pick
 * and fill DebtInfoViewHolder. Every item must be an AccountDebt.
 */
package ru.velrefen.app.screens.dashboard.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.app.screens._base.ui.MainAdapter
import ru.velrefen.app.screens.dashboard.view_holders.DebtInfoViewHolder
import ru.velrefen.domain.models.AccountDebt

class DebtInfoAdapter(inflater: LayoutInflater) : MainAdapter(inflater) {

    enum class FieldTypes {
        DEBT_FOR_NUMBER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType is used as an index into values(), so the -1 returned for any
        // non-AccountDebt item throws ArrayIndexOutOfBoundsException.
        return when (FieldTypes.values()[viewType]) {
            FieldTypes.DEBT_FOR_NUMBER -> DebtInfoViewHolder(inflater, parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is read from the base adapter's list at the same position used to get the view
        // type.
        val submittedItem = items[position]
        when (FieldTypes.values()[getItemViewType(position)]) {
            FieldTypes.DEBT_FOR_NUMBER -> {
                (holder as DebtInfoViewHolder).bind(submittedItem as AccountDebt)
            }
        }
    }

    /**
     * An AccountDebt gives 0, the ordinal of the only entry, and anything else gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is AccountDebt) {
            FieldTypes.DEBT_FOR_NUMBER.ordinal
        } else {
            -1
        }
    }
}
