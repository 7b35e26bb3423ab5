/*
 * Shows a payment's details as a RecyclerView list with four kinds of rows, each drawn by its own
 * view holder. getItemViewType maps each item's runtime class to the ordinal of a FieldTypes
 * entry. onCreateViewHolder turns that number back into an entry to build the matching holder, and
 * onBindViewHolder works out the same entry again from the position so that the holder cast and
 * the item cast agree. Listeners are stored through the setters and handed to holders only when
 * rows are bound, so rows bound before a setter is called keep the earlier listener, which may be
 * null.
 */
package ru.velrefen.app.screens.payment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velrefen.app.screens._base.ui.MainAdapter
import ru.velrefen.app.screens.payment.DetailsAdapter.FieldTypes.*
import ru.velrefen.app.screens.payment.viewholder.CalculateTariffViewHolder
import ru.velrefen.app.screens.payment.viewholder.DetailsServiceViewHolder
import ru.velrefen.app.screens.payment.viewholder.HeadServiceViewHolder
import ru.velrefen.app.screens.payment.viewholder.HeadViewHolder
import ru.velrefen.domain.models.adapter_items.CalculateTariffService
import ru.velrefen.domain.models.adapter_items.DetailsServiceInfo
import ru.velrefen.domain.models.adapter_items.HeadDataInfo
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo

class DetailsAdapter(inflater: LayoutInflater) : MainAdapter(inflater) {

    /**
     * Stays null until setOnArrowClickListener is called; it is passed to each header-service row
     * as it is bound.
     */
    private var mOnArrowClickListener: HeadServiceViewHolder.OnArrowClickListener? = null
    /**
     * Stays null until setOnDescriptionClickListener is called; it is passed to each
     * tariff-calculation row as it is bound.
     */
    private var listener: CalculateTariffViewHolder.OnDescriptionClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        // viewType is an ordinal from getItemViewType, so a HeadServiceInfo item gives 1, which
        // maps back to HEAD_SERVICE.
        when (FieldTypes.values()[viewType]) {
            HEAD_DATE -> holder = HeadViewHolder(inflater, parent)
            HEAD_SERVICE -> holder = HeadServiceViewHolder(inflater, parent)
            DETAIL_SERVICE -> holder = DetailsServiceViewHolder(inflater, parent)
            CALCULATE_TARIFF -> holder = CalculateTariffViewHolder(inflater, parent)
            else -> {
            }
        }

        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val o = items[position]
        // Recomputing the type from the position matches the value the holder was created with, so
        // both casts below line up with this item.
        when (FieldTypes.values()[getItemViewType(position)]) {
            HEAD_DATE -> (holder as HeadViewHolder).bind(o as HeadDataInfo)
            HEAD_SERVICE -> (holder as HeadServiceViewHolder).bind(o as HeadServiceInfo, mOnArrowClickListener)
            DETAIL_SERVICE -> (holder as DetailsServiceViewHolder).bind(o as DetailsServiceInfo)
            CALCULATE_TARIFF -> (holder as CalculateTariffViewHolder).bind(o as CalculateTariffService, listener)
            else -> {
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val o = items[position]
        // Checks run in this order and the first match decides the row kind.
        if (o is HeadDataInfo) {
            return HEAD_DATE.ordinal
        } else if (o is HeadServiceInfo) {
            return HEAD_SERVICE.ordinal
        } else if (o is DetailsServiceInfo) {
            return DETAIL_SERVICE.ordinal
        } else if (o is CalculateTariffService) {
            return CALCULATE_TARIFF.ordinal
        }

        return -1
    }

    fun setOnArrowClickListener(onArrowClickListener: HeadServiceViewHolder.OnArrowClickListener) {
        this.mOnArrowClickListener = onArrowClickListener
    }

    fun setOnDescriptionClickListener(onDescriptionClickListener: CalculateTariffViewHolder.OnDescriptionClickListener) {
        this.listener = onDescriptionClickListener
    }


    /**
     * The entry order fixes the view type numbers, from HEAD_DATE at 0 to CALCULATE_TARIFF at 3.
     * Both directions go through this enum, so the numbers stay in step.
     */
    enum class FieldTypes {
        HEAD_DATE,
        HEAD_SERVICE,
        DETAIL_SERVICE,
        CALCULATE_TARIFF
    }
}
