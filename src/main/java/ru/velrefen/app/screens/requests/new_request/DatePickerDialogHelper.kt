/*
 * Opens a material date picker that starts on today and lets the user pick only days that have at
 * least one time slot. The slot list is filtered to entries whose times list is non-empty. Each
 * remaining date string is parsed with the yyyy-MM-dd pattern into a Calendar, and the resulting
 * array becomes the dialog's selectable days. The chosen year, month and day go back through the
 * OnDateSetListener the caller supplies.
 */
package ru.velrefen.app.screens.requests.new_request

import androidx.fragment.app.FragmentActivity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import ru.velrefen.domain.models.DatesTimeSlot

object DatePickerDialogHelper {
    @JvmStatic
    fun showDatePicker(activity: FragmentActivity, timeSlots: List<DatesTimeSlot>, onDateSetListener: OnDateSetListener) {
        val datePickerDialog = createDatePickerDialog(onDateSetListener)
        datePickerDialog.setOnDateSetListener(onDateSetListener)
        // Only these days can be picked; with slots A (two times) and B (empty times), only A's
        // day is selectable.
        datePickerDialog.setSelectableDays(getSelectabledListDates(timeSlots).toTypedArray<Calendar>())
        datePickerDialog.setThemeDark(false)
        datePickerDialog.show(activity.supportFragmentManager, "DatePickerDialog")
    }

    private fun getDate(date: String): Calendar {
        val format = SimpleDateFormat("yyyy-MM-dd")
        var cal = Calendar.getInstance()
        try {
            val format1 = format.parse(date)
            cal = dateToCalendar(format1)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return cal
    }

    private fun createDatePickerDialog(onDateSetListener: OnDateSetListener): DatePickerDialog {
        // The dialog opens on the current day, and Calendar's zero-based month is passed on
        // unchanged.
        val calendar = Calendar.getInstance()
        return newInstance(
            onDateSetListener,
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
    }

    /**
     * Keeps only slots whose times list is non-null and non-empty, then parses each kept date. A
     * date that fails to parse is logged and skipped, so the result can be shorter than the
     * filtered list.
     */
    private fun getSelectabledListDates(datesTimesSlots: List<DatesTimeSlot>): List<Calendar> {
        val datesTimeSlotFilter = ArrayList<DatesTimeSlot>()
        for (timeSlot in datesTimesSlots) {
            if (timeSlot.times != null) {
                if (timeSlot.times!!.isNotEmpty()) {
                    datesTimeSlotFilter.add(timeSlot)
                }
            }
        }
        // The pattern has no time part, so each parsed day lands at midnight in the default time
        // zone.
        val format = SimpleDateFormat("yyyy-MM-dd")
        val selectableDays: MutableList<Calendar> = ArrayList()
        for (timeSlot in datesTimeSlotFilter) {
            val myDate = timeSlot.date
            try {
                val format1 = format.parse(myDate)
                val mydate = Calendar.getInstance()
                val cal = dateToCalendar(format1)
                selectableDays.add(cal)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return selectableDays
    }

    /**
     * Returns a new Calendar in the default time zone, set to the given instant.
     */
    private fun dateToCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        return calendar
    }
}
