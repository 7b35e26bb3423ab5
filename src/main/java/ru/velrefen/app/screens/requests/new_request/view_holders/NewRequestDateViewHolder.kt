/*
 * Binds the date-and-time row of the new request form. The date field shows the chosen slot day
 * formatted by DatesHelper and is locked while a day is set. The time field shows the slot's from
 * - to range or a fixed message, and the time button is disabled when there is no slot. The date
 * button opens DatePickerDialogHelper with the item's slot list and forwards the picked day to the
 * OnDateSelectListener. The time button starts TimeSlotPickerActivity for a result, passing the
 * current slot and that day's times. Views are looked up in init and reused across binds.
 */
package ru.velrefen.app.screens.requests.new_request.view_holders

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.app.screens.requests.new_request.DatePickerDialogHelper
import ru.velrefen.app.screens.time_picker.TimeSlotPickerActivity
import ru.velrefen.modern.helpers.DatesHelper

class NewRequestDateViewHolder(inflater: LayoutInflater?, parent: ViewGroup?) : SelfInflatingViewHolder(
    R.layout.item_select_date_request, inflater, parent
) {
    private val btnSelectDate: View
    private val btnSelectTime: View
    private val tvDate: EditText
    private val tvTime: TextView
    /**
     * Both buttons launch UI from the given activity. Their listeners are set again on every bind,
     * so they always capture the current item.
     */
    fun bind(item: DateTimeItem, fragmentActivity: FragmentActivity, listener: OnDateSelectListener) {
        // When a day is chosen, the field is disabled so it changes only through the picker
        // button; with no day it is cleared and enabled.
        if (item.datesTimeSlot != null) {
            val formatedDate = DatesHelper.getDateRequest(item.datesTimeSlot.date)
            tvDate.setText(formatedDate)
            tvDate.isEnabled = false
        } else {
            tvDate.setText("")
            tvDate.isEnabled = true
        }
        // Without a time slot the time button is made unclickable, unfocusable and disabled, so
        // the picker activity cannot be started with no current slot.
        if (item.timeSlot == null) {
            val str = "Нет доступных слотов"
            tvTime.text = str
            btnSelectTime.isClickable = false
            btnSelectTime.isFocusable = false
            btnSelectTime.isEnabled = false
        } else {
            val str = item.timeSlot.from+" - "+item.timeSlot.to
            tvTime.text = str
            btnSelectTime.isClickable = true
            btnSelectTime.isFocusable = true
            btnSelectTime.isEnabled = true
        }
        // The time text stays disabled in both branches, so the time can change only through
        // btnSelectTime.
        tvTime.isEnabled = false
        // The dialog reference is ignored; the year, month and day go straight to the listener,
        // which decides how to update the item.
        btnSelectDate.setOnClickListener {
            DatePickerDialogHelper.showDatePicker(
                fragmentActivity,
                item.timeSlots
            ) { _: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                listener.onDateSelect(year, monthOfYear, dayOfMonth)
            }
        }
        // The activity, not this holder, receives the result, so its handler must check the same
        // code passed below. The slot list extra is the chosen day's times copied into an
        // ArrayList, or null when there is no day or the day has no times.
        btnSelectTime.setOnClickListener { v: View? ->
            val intent = Intent(fragmentActivity, TimeSlotPickerActivity::class.java)
                .putExtra(TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT, item.timeSlot)
            // Request code for the time slot selection result
            fragmentActivity.startActivityForResult(
                intent.putParcelableArrayListExtra(
                    TimeSlotPickerActivity.EXTRA_TIME_SLOTS,
                    if (item.datesTimeSlot != null && item.datesTimeSlot.times != null) ArrayList(
                        item.datesTimeSlot.times!!
                    ) else null
                ),
                1259
            )
        }
    }

    /**
     * Implemented by the screen to react to a day picked in the dialog.
     */
    interface OnDateSelectListener {
        fun onDateSelect(year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    /**
     * Assigns the view fields declared above; bind can only run after construction, so the views
     * are set by then.
     */
    init {
        tvDate = itemView.findViewById(R.id.date)
        tvTime = itemView.findViewById(R.id.time)
        btnSelectDate = itemView.findViewById(R.id.btnSelectDate)
        btnSelectTime = itemView.findViewById(R.id.btnSelectTime)
    }
}
