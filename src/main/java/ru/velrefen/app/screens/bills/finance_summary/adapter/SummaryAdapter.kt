/*
 * Turns a mixed item list into five kinds of row. getItemViewType picks a FieldTypes ordinal from
 * each item's class, onCreateViewHolder maps that ordinal back to a holder, and onBindViewHolder
 * repeats the lookup so the item and holder casts match. A SummaryAccountsStatus becomes one of
 * two payment headers depending on its debts, and a ConfigurationItem becomes an address row. The
 * two debt wrappers share one holder class and differ only in payment type. The two mutable flags
 * are read only when holders are created, so they affect only rows made after they are set.
 */
package ru.velrefen.app.screens.bills.finance_summary.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.MainAdapter
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.SummaryAccountsStatus
import ru.velrefen.domain.models.adapter_items.AddressHcuDebt
import ru.velrefen.domain.models.adapter_items.AddressRepairDebt

class SummaryAdapter(inflater: LayoutInflater,
                     private val isDebtor:Boolean,
                     private val onCommonPayClickListener: BulkPaymentHeaderViewHolder.OnPayClickListener,
                     private val mOnDebtActionListener: SummaryDebtViewHolder.OnActionListener,
                     private val onSummaryAddressClickListener: SummaryAddressViewHolder.OnSummaryAddressClickListener,
                     private val onSeparatedPaymentClickListener: BulkDebtSliderViewHolder.OnPayClickListener) : MainAdapter(inflater) {

    /**
     * Handed to SummaryDebtViewHolder at creation, so changing it later leaves existing holders as
     * they are.
     */
    var isNonDefaultConfigurationForReceipts:Boolean = false
    var isAccountSystemIntegrationEnable: Boolean = false

    /**
     * View type values are these ordinals. Creation, binding and type lookup all use ordinal, so
     * they stay consistent if the order changes.
     */
    enum class FieldTypes {
        BULK_COMMON_PAYMENT_HEADER, BULK_SEPARATED_PAYMENT_HEADER, ADDRESS, HCU_DEBT, REPAIR_DEBT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An item of any other class gets view type -1, which has no entry here, so indexing
        // values() throws.
        return when(FieldTypes.values()[viewType]){
            FieldTypes.ADDRESS -> SummaryAddressViewHolder(
                inflater.inflate(R.layout.item_summary_address, parent, false),
                isAccountSystemIntegrationEnable,
                onSummaryAddressClickListener)
            FieldTypes.HCU_DEBT, FieldTypes.REPAIR_DEBT -> SummaryDebtViewHolder(inflater, parent, isNonDefaultConfigurationForReceipts)
            FieldTypes.BULK_COMMON_PAYMENT_HEADER -> BulkPaymentHeaderViewHolder(inflater, parent)
            FieldTypes.BULK_SEPARATED_PAYMENT_HEADER -> SummaryDebtsBannerViewHolder(inflater, parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val type = getItemViewType(position)
        when(FieldTypes.values()[type]){
            FieldTypes.ADDRESS -> (holder as SummaryAddressViewHolder).bind(item as ConfigurationItem)
            FieldTypes.HCU_DEBT -> (holder as SummaryDebtViewHolder).bind((item as AddressHcuDebt).configurationItem,
                    PaymentInfo.Type.UTILITIES,
                    isDebtor,
                    mOnDebtActionListener
            )
            FieldTypes.REPAIR_DEBT -> (holder as SummaryDebtViewHolder).bind((item as AddressRepairDebt).configurationItem,
                    PaymentInfo.Type.REPAIR,
                    isDebtor,
                    mOnDebtActionListener)
            FieldTypes.BULK_COMMON_PAYMENT_HEADER -> {
                val data = item as SummaryAccountsStatus
                // Order matters: total debt wins over utilities, which wins over repair. For
                // example, a status without total debt but with repair debt binds
                // BULK_REPAIR_PAYMENT with data.repair. If none apply, the holder is left unbound.
                when {
                    data.hasTotalDebt() -> (holder as BulkPaymentHeaderViewHolder)
                            .bind(PaymentInfo.Type.BULK_TOTAL_PAYMENT, data.total, onCommonPayClickListener)
                    data.hasUtilitiesDebt() -> (holder as BulkPaymentHeaderViewHolder)
                            .bind(PaymentInfo.Type.BULK_UTILITIES_PAYMENT, data.utilities, onCommonPayClickListener)
                    data.hasRepairDebt() -> (holder as BulkPaymentHeaderViewHolder)
                            .bind(PaymentInfo.Type.BULK_REPAIR_PAYMENT, data.repair, onCommonPayClickListener)
                }
            }
            FieldTypes.BULK_SEPARATED_PAYMENT_HEADER -> (holder as SummaryDebtsBannerViewHolder).bind(item as SummaryAccountsStatus, onSeparatedPaymentClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when{
            // Utilities and repair debts together give the separated banner, and anything else
            // gives the common header. For example, utilities debt alone leads to the common
            // header.
            item is SummaryAccountsStatus -> if(item.hasUtilitiesDebt() && item.hasRepairDebt()) FieldTypes.BULK_SEPARATED_PAYMENT_HEADER.ordinal else FieldTypes.BULK_COMMON_PAYMENT_HEADER.ordinal
            item is ConfigurationItem -> FieldTypes.ADDRESS.ordinal
            item is AddressHcuDebt -> FieldTypes.HCU_DEBT.ordinal
            item is AddressRepairDebt -> FieldTypes.REPAIR_DEBT.ordinal
            else -> -1
        }
    }
}
