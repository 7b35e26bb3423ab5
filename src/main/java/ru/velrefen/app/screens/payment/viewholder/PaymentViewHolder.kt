/*
 * Fills one payment-history row from a Payment. Each view is looked up by id through containerView
 * on every bind instead of being cached. Dates, sum and status come from the model and helper
 * formatters, and the service-type caption is derived from the payment's service string. The
 * repeat button hands the bound Payment to an optional listener.
 */
package ru.velrefen.app.screens.payment.viewholder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import ru.velrefen.R
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.helpers.StringsHelper
import ru.velrefen.modern.helpers.DatesHelper
import ru.velrefen.utils.PaymentTypeHelper

class PaymentViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    private val context: Context = containerView.context

    fun bind(payment: Payment, onRepeatPaymentClickListener: OnRepeatPaymentClickListener?) {
        // The account container is always hidden in this row, whatever the payment holds.
        containerView.findViewById<LinearLayout>(R.id.payment_account_container).visibility = View.GONE
        containerView.findViewById<TextView>(R.id.payment_data_header).text = DatesHelper.getFormattedMonthWithYear(payment.creationDateObject)
        containerView.findViewById<TextView>(R.id.payment_period).text = payment.formattedCreationDate
        containerView.findViewById<TextView>(R.id.payment_price).text = StringsHelper.getFormattedPrice(payment.paymentSum, "0.00", true)
        containerView.findViewById<TextView>(R.id.payment_status).text = payment.statusStr
        containerView.findViewById<TextView>(R.id.payment_status).setTextColor(payment.statusColor)
        val serviceType: String = payment.serviceType
        val type: PaymentInfo.Type? = PaymentTypeHelper.defineType(serviceType)
        // When PaymentTypeHelper returns no type for the service string, the caption is hidden and
        // its text cleared to an empty string, so a reused row never keeps an older caption.
        containerView.findViewById<TextView>(R.id.payment_service_type).visibility = if (type == null) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.payment_service_type).text = type?.let { context.getString(it.descriptionResId) } ?: ""
        // The lambda captures this bind's payment; a null listener makes the tap a no-op.
        containerView.findViewById<LinearLayout>(R.id.repeat_button).setOnClickListener {
            onRepeatPaymentClickListener?.onRepeatPaymentClickListener(payment)
        }
    }

    interface OnRepeatPaymentClickListener {
        fun onRepeatPaymentClickListener(payment: Payment)
    }

}
