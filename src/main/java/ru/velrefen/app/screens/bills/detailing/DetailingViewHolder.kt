/*
 * Fills one turnover row: the month and year heading plus the opening balance, accruals, payments
 * and closing balance, each formatted with a "0.00" pattern. A negative closing balance marks the
 * row as a debt. The amount then turns the alert color and a pay button appears, which passes this
 * statement to onPaymentDebt.
 */
package ru.velrefen.app.screens.bills.detailing

import android.view.View
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.databinding.ItemDetailingBinding
import ru.velrefen.domain.models.TurnoverStatement
import ru.velrefen.helpers.StringsHelper
import ru.velrefen.modern.helpers.DatesHelper

class DetailingViewHolder(private val binding: ItemDetailingBinding,
                          private val onPaymentDebt: ItemClick<TurnoverStatement>) : BaseViewHolder<TurnoverStatement>(binding.root) {

    override fun bind(item: TurnoverStatement) {
        binding.textPaymentDate.text = DatesHelper.getDateStringFullMonthWithYear(item.year, item.month)
        binding.textBeginningDebt.text = StringsHelper.getFormattedPrice(item.balanceStart, "0.00", true)
        binding.textAccruedPay.text = StringsHelper.getFormattedPrice(item.accrualsAmount, "0.00", true)
        binding.textPayment.text = StringsHelper.getFormattedPrice(item.paymentAmount, "0.00", true)
        binding.textDebt.text = StringsHelper.getFormattedPrice(item.balanceEnd, "0.00", true)
        // Both branches set the color and the visibility because holders are reused. Without the
        // else, a recycled row could keep the alert color and the button. For example, -150.0
        // shows the button, while 0.0 hides it.
        if(item.balanceEnd < 0){
            binding.textDebt.setTextColor(getColor(R.color.statuses_alert))
            binding.buttonPayDebt.visibility = View.VISIBLE
            binding.buttonPayDebt.setOnClickListener {
                onPaymentDebt.onItemClick(item)
            }
        }else {
            binding.textDebt.setTextColor(getColor(R.color.on_bkg_main_basic))
            binding.buttonPayDebt.visibility = View.GONE
        }
    }
}
