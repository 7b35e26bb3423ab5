/*
 * Draws one time slot as a formatted interval and marks it when it equals the current slot. The
 * mark is the accent text color plus the view's selected state. A click reports the slot and the
 * holder's adapter position at click time.
 */
package ru.velrefen.app.screens.time_picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.R
import ru.velrefen.domain.models.TimeSlot

/**
 * Row of the time slot list: "from - to", the current slot marked.
 */
class TimePickerHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val timeView: TextView = itemView.findViewById(R.id.time_slot)

    interface ClickListener {
        fun onTimeClicked(item: TimeSlot, adapterPosition: Int)
    }

    fun bind(item: TimeSlot, current: TimeSlot, listener: ClickListener?) {
        timeView.text = itemView.context.getString(R.string.time_slot_interval, item.from, item.to)
        // Kotlin == calls equals, so the slot is marked when TimeSlot.equals matches the current
        // one.
        val selected = item == current
        timeView.setTextColor(
            ContextCompat.getColor(itemView.context, if (selected) R.color.accent else R.color.on_bkg_main_basic)
        )
        itemView.isSelected = selected
        // adapterPosition is read when the click happens. It reflects moves since binding, and is
        // NO_POSITION (-1) once the row is removed.
        itemView.setOnClickListener { listener?.onTimeClicked(item, adapterPosition) }
    }

    companion object {
        fun newInstance(inflater: LayoutInflater, parent: ViewGroup): TimePickerHolder? =
            TimePickerHolder(inflater.inflate(R.layout.item_time_slot, parent, false))
    }
}
