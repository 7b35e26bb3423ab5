/*
 * Fills a compact request summary row from a Request: its number, date, status and service name.
 * The number is built from a string resource filled with the request id, and tapping it passes
 * that id as text to the RequestNumberClick callback given at construction. The views are looked
 * up once in init and reused on every bind, so a recycled holder only needs bind called again with
 * the next request.
 */
package ru.velrefen.app.screens.requests.details.info.view_holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.domain.models.Request
import ru.velrefen.modern.helpers.DatesHelper

class RequestMinInfoViewHolder(
    inflater: LayoutInflater?,
    parent: ViewGroup?,
    private val onRequestNumberClick: RequestNumberClick
) : SelfInflatingViewHolder(
    R.layout.item_request_min_info, inflater, parent
) {
    private val actualDate: AppCompatTextView
    private val status: AppCompatTextView
    private val serviceName: AppCompatTextView
    private val requestNumber: AppCompatTextView

    init {
        actualDate = itemView.findViewById(R.id.actual_date)
        status = itemView.findViewById(R.id.status)
        serviceName = itemView.findViewById(R.id.service_name)
        requestNumber = itemView.findViewById(R.id.text_request_number)
    }

    fun bind(request: Request) {
        // The id is converted to a string before it goes into the resource, so the format argument
        // is text rather than a number.
        val requestNumberStr = App.getContext().getString(R.string.request_number, request.id.toString())
        requestNumber.text = requestNumberStr
        // The listener is replaced on every bind, so a recycled row reports the id of the request
        // it shows now, not one from an earlier bind.
        requestNumber.setOnClickListener { v: View? ->
            val str = request.id.toString()
            onRequestNumberClick.onRequestNumberClick(str)
        }
        actualDate.text = DatesHelper.getFormattedDate(request.date)
        status.text = request.statusStr
        // statusColor goes to setTextColor, which reads it as a color value, not as a resource id.
        status.setTextColor(request.statusColor)
        serviceName.text = request.formattedServiceName
    }

    /**
     * Implemented by the list's owner to react to a tapped request number, which arrives as the id
     * in decimal text.
     */
    interface RequestNumberClick {
        fun onRequestNumberClick(requestNumberStr: String)
    }
}
