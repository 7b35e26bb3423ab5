/*
 * Shows a request's slot day and time range in one text view, with the day formatted through
 * DatesHelper and the slot's from and to values joined after it.
 */
package ru.velrefen.app.screens.requests.details.info.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.modern.helpers.DatesHelper

class RequestDateTimeViewHolder(inflater: LayoutInflater?, parent: ViewGroup?) : SelfInflatingViewHolder(
    R.layout.item_request_date_time, inflater, parent
) {
    private val requestDate: TextView = itemView.findViewById(R.id.date)
    fun bind(item: SlotRegistrationDateTimeItem) {
        // With from "10:00" and to "12:00", the text is the formatted day followed by "
        // 10:00-12:00"; from and to are appended exactly as given.
        val formatedDate = DatesHelper.getDateRequest(item.date) + " " + item.from + "-" + item.to
        requestDate.text = formatedDate
    }
}
