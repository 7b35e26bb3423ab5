/*
 * Binds one tariff-calculation row of the payment details. The constructor inflates
 * item_detail_calculate_tariff through SelfInflatingViewHolder and caches every view once. bind
 * then copies ten preformatted strings from a CalculateTariffService into the TextViews, toggles a
 * ConstraintLayout Group, and hands taps on the description label to an optional listener.
 */
package ru.velrefen.app.screens.payment.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.domain.models.adapter_items.CalculateTariffService

class CalculateTariffViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
) : SelfInflatingViewHolder(R.layout.item_detail_calculate_tariff, inflater, parent) {

    /**
     * Views are looked up once at construction, so bind only assigns values and never searches the
     * hierarchy again.
     */
    private val volume: TextView = itemView.findViewById(R.id.volume)
    private val tariff: TextView = itemView.findViewById(R.id.tariff)
    private val accured: TextView = itemView.findViewById(R.id.accured)
    private val accured2: TextView = itemView.findViewById(R.id.accure2)
    private val debt: TextView = itemView.findViewById(R.id.debt)
    private val peny: TextView = itemView.findViewById(R.id.peny)
    private val recalculate: TextView = itemView.findViewById(R.id.recalculate)
    private val privilege: TextView = itemView.findViewById(R.id.privilege)
    private val paid: TextView = itemView.findViewById(R.id.paid)
    private val total: TextView = itemView.findViewById(R.id.total)
    private val labelDescription: TextView = itemView.findViewById(R.id.labelDescriptionTariff)
    /**
     * This id is resolved from the ru.velrefen.matreshkacity.android R class, unlike the other
     * views here.
     */
    private val group: Group = itemView.findViewById(ru.velrefen.matreshkacity.android.R.id.group)

    fun bind(data: CalculateTariffService, listener: OnDescriptionClickListener?) {
        volume.text = data.volumeValue
        tariff.text = data.tariffValue
        accured.text = data.accuredValue
        accured2.text = data.accured2Value
        debt.text = data.debtValue
        peny.text = data.penyValue
        recalculate.text = data.recalculateValue
        privilege.text = data.privilegeValue
        paid.text = data.paidValue
        total.text = data.totalValue
        // GONE rather than INVISIBLE, so the grouped views take no space when the flag is false.
        // The else branch matters on reuse, because a recycled holder may still show the group
        // from its previous item.
        if (data.visibility) group.visibility = View.VISIBLE else group.visibility = View.GONE
        // The click lambda is replaced on every bind, so a recycled row reports its current item;
        // with a null listener taps do nothing.
        labelDescription.setOnClickListener { listener?.onDescriptionClicked(data) }
    }

    interface OnDescriptionClickListener {
        fun onDescriptionClicked(item: CalculateTariffService)
    }
}
