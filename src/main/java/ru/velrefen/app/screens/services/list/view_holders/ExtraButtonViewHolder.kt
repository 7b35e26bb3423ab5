/*
 * Binds a list row that works as an extra action button: it shows the button's label resource and
 * passes taps to an optional listener.
 */
package ru.velrefen.app.screens.services.list.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.domain.models.adapter_items.ExtraButton

class ExtraButtonViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    SelfInflatingViewHolder(R.layout.item_extra_button, inflater, parent) {

    /**
     * The label is set only if the inflated root is a TextView. With a null listener, the row
     * still accepts taps but does nothing.
     */
    fun bind(
        extraButton: ExtraButton,
        onServiceClickListener: OnExtraClickListener?
    ) {
        (itemView as? TextView)?.setText(extraButton.labelRes)
        itemView.setOnClickListener {
            onServiceClickListener?.onExtraServiceClicked()
        }
    }

    interface OnExtraClickListener {
        fun onExtraServiceClicked()
    }
}
