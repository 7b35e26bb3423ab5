/*
 * Binds a list of TimeSlot items to TimePickerHolder rows. Each row gets the current slot and the
 * click listener, so it can show the selection and report taps. The item list comes from
 * MainAdapter; this class adds the view-type mapping and these two settings.
 */
package ru.velrefen.app.screens.time_picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.app.screens._base.ui.MainAdapter
import ru.velrefen.domain.models.TimeSlot

class TimeSlotAdapter(inflater: LayoutInflater) : MainAdapter(inflater) {

    private var onClickListener: TimePickerHolder.ClickListener? = null
    private var currentTimeSlot: TimeSlot? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (FieldTypes.values()[viewType]) {
            FieldTypes.TIME_SLOT -> TimePickerHolder.newInstance(inflater, parent)
        }!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (FieldTypes.values()[getItemViewType(position)]) {
            FieldTypes.TIME_SLOT -> (holder as TimePickerHolder).bind(item as TimeSlot, currentTimeSlot!!, onClickListener)
        }
    }

    /**
     * The view type is the FieldTypes ordinal, so a TimeSlot gets 0, and onCreateViewHolder turns
     * it back with values()[viewType].
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is TimeSlot) {
            FieldTypes.TIME_SLOT.ordinal

        } else {
            -1
        }
    }

    fun setOnTimeClickListener(onClickListener: TimePickerHolder.ClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Must be called before any row binds, because onBindViewHolder throws when the current slot
     * is null.
     */
    fun setCurrentTimeSlot(currentTimeSlot: TimeSlot) {
        this.currentTimeSlot = currentTimeSlot
    }

    enum class FieldTypes {

        TIME_SLOT,

        ;

    }

}
