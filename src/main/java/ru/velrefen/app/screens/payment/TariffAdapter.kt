/*
 * Shows tariff information as a RecyclerView list with three kinds of rows: a date header, a
 * tariff row and a tariff description. It follows the same round trip as the details adapter: an
 * item's class picks an ordinal, and that ordinal later picks the holder to build and the casts to
 * make. A tariff row reuses the header-service holder, and it is the only row that gets the arrow
 * listener.
 */
package ru.velrefen.app.screens.payment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velrefen.app.screens._base.ui.MainAdapter
import ru.velrefen.app.screens.payment.TariffAdapter.FieldTypes.*
import ru.velrefen.app.screens.payment.viewholder.HeadServiceViewHolder
import ru.velrefen.app.screens.payment.viewholder.HeadViewHolder
import ru.velrefen.app.screens.payment.viewholder.TariffDescriptionHolder
import ru.velrefen.domain.models.adapter_items.HeadDataInfo
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo
import ru.velrefen.domain.models.adapter_items.TariffDescription

class TariffAdapter(inflater: LayoutInflater) : MainAdapter(inflater) {

    /**
     * Stays null until setOnArrowClickListener is called; rows bound before then get null.
     */
    private var mOnArrowClickListener: HeadServiceViewHolder.OnArrowClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        // For example, a TariffDescription item reports ordinal 2, which selects
        // TARIFF_DESCRIPTION here.
        when (FieldTypes.values()[viewType]) {
            TARIFF_HEAD -> holder = HeadViewHolder(inflater, parent)
            TARIFF -> holder = HeadServiceViewHolder(inflater, parent)
            TARIFF_DESCRIPTION -> holder = TariffDescriptionHolder(inflater, parent)
            else -> {
            }
        }

        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val o = items[position]
        // The item at this position is the same one whose class chose the holder, so the casts
        // match.
        when (FieldTypes.values()[getItemViewType(position)]) {
            TARIFF_HEAD -> (holder as HeadViewHolder).bind(o as HeadDataInfo)
            // HeadServiceInfo items are shown with the same holder the details screen uses for its
            // service headers.
            TARIFF -> (holder as HeadServiceViewHolder).bind(o as HeadServiceInfo, mOnArrowClickListener)
            TARIFF_DESCRIPTION -> (holder as TariffDescriptionHolder).bind(o as TariffDescription)
            else -> {
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val o = items[position]
        if (o is HeadDataInfo) {
            return TARIFF_HEAD.ordinal
        } else if (o is HeadServiceInfo) {
            return TARIFF.ordinal
        } else if (o is TariffDescription) {
            return TARIFF_DESCRIPTION.ordinal
        }

        return -1
    }

    fun setOnArrowClickListener(onArrowClickListener: HeadServiceViewHolder.OnArrowClickListener) {
        this.mOnArrowClickListener = onArrowClickListener
    }

    /**
     * The entry order sets the view type numbers 0 to 2 that getItemViewType returns.
     */
    enum class FieldTypes {
        TARIFF_HEAD,
        TARIFF,
        TARIFF_DESCRIPTION
    }
}
