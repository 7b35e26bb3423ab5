/*
 * Shows one address balance card from an AddressPaymentInfo. bind first rewrites the address
 * through up to three flavour formatters and fills the account line. It then derives the button
 * text, button tint and balance color from the sign of receiptInfo.sum and the isDebtor flag. The
 * pay button is shown only when LocalRepository allows repair payments and a listener was given.
 */
package ru.velrefen.app.screens.payment.viewholder

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.data.LocalRepository
import ru.velrefen.domain.models.adapter_items.AddressPaymentInfo
import ru.velrefen.helpers.StringsHelper

class PaymentsAddressViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
) : SelfInflatingViewHolder(R.layout.item_payment_address, inflater, parent) {

    private val address: TextView = itemView.findViewById(ru.velrefen.matreshkacity.android.R.id.address)
    private val addressAccount: TextView = itemView.findViewById(R.id.address_account)
    private val balance: TextView = itemView.findViewById(R.id.balance)
    private val paymentType: TextView = itemView.findViewById(R.id.payment_type)
    private val payButton: Button? = itemView.findViewById(R.id.pay_button)

    fun bind(receiptInfo: AddressPaymentInfo, isDebtor: Boolean, onPayClickListener: OnPayClickListener?) {
        val configurationItem = receiptInfo.configurationItem
        var addressStr = StringsHelper.getAddressWithoutCity(configurationItem.address.location)
        // Flavour-specific address formatting
        if ("CityBusiness".equals(address.context.getString(R.string.flavour_las))) {
            addressStr = StringsHelper.getLasAddress(addressStr)
        }
        if ("CityBusiness".equals(address.context.getString(R.string.flavour_meta))) {
            addressStr = StringsHelper.getMetaAddress(addressStr)
        }
        if ("CityBusiness".equals(address.context.getString(R.string.flavour_sajva))) {
            addressStr = StringsHelper.getSajvaAddress(addressStr)
        }
        address.text = addressStr
        // Without a personal account only the generic label is shown. Otherwise the numbered label
        // and the account number are joined with no separator, so any spacing comes from the label
        // resource.
        if (configurationItem.personalAccount == null) {
            addressAccount.setText(R.string.summary_screen_account)
        } else {
            addressAccount.text = String.format("%s%s", paymentType.context.getString(R.string.summary_screen_account_number), configurationItem.personalAccount!!.number)
        }
        // The caption stays hidden, yet its text is still set from the service type's description
        // resource.
        paymentType.visibility = View.GONE
        paymentType.setText(receiptInfo.serviceType.descriptionResId)
        if (payButton != null) {
            val visible = LocalRepository.getInstance().isHcsRepairPaymentsAvailable && onPayClickListener != null
            payButton.visibility = if (visible) View.VISIBLE else View.GONE
            payButton.setOnClickListener { onPayClickListener?.onPayClickListener() }
            payButton.setText(if (receiptInfo.sum < 0) R.string.pay else R.string.fillup)
        }
        // A negative sum selects the owed-money styling. For example, sum -120.5 gives the pay
        // label, an alert-colored balance and, for a debtor, the debtor tint. A sum of 0 or more
        // gives the fill-up label, the success color and the default tint.
        if (isDebtor && receiptInfo.sum < 0) {
            payButton!!.backgroundTintList = ColorStateList.valueOf(payButton.context.resources.getColor(R.color.message_for_debtor))
        } else {
            payButton!!.backgroundTintList = ColorStateList.valueOf(payButton.context.resources.getColor(R.color.btn_bg_small))
        }
        balance.visibility = View.VISIBLE
        balance.text = StringsHelper.getFormattedPrice(receiptInfo.sum, "0.00", true)
        balance.setTextColor(ContextCompat.getColor(balance.context, if (receiptInfo.sum < 0) R.color.statuses_alert else R.color.statuses_success))
    }

    interface OnPayClickListener {
        fun onPayClickListener()
    }
}
