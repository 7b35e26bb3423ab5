/*
 * Shows the available time slots in a list and returns the one the user taps to the calling
 * activity. Its arguments, keyed by TimeSlotPickerActivity's extra names, carry the slot list and
 * the currently chosen slot, and both go to a TimeSlotAdapter. A tap builds a result Intent and
 * finishes the host activity, so the chosen slot reaches whoever started it for a result.
 */
package ru.velrefen.app.screens.time_picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.domain.models.TimeSlot

class TimePickerFragment : AppFragment() {

    private var adapter: TimeSlotAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_time_picker

    override fun clearStackBeforeOpen(): Boolean = false

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
        view?.let {
            val recyclerView = view.findViewById<RecyclerView>(R.id.time_picker_recycler_view)
            val timeSlots = arguments?.getParcelableArrayList<TimeSlot>(TimeSlotPickerActivity.EXTRA_TIME_SLOTS)
            val currentTimeSlot = arguments?.getParcelable<TimeSlot>(TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT)

            recyclerView.layoutManager = LinearLayoutManager(context)
            val adapter = TimeSlotAdapter(LayoutInflater.from(context)).also { this.adapter = it }
            // The result carries the slot's from and to values under FROM and TO, and the whole
            // slot under EXTRA_CURRENT_TIME_SLOT. RESULT_OK is set before finish so that the
            // caller receives the result.
            adapter.setOnTimeClickListener(object : TimePickerHolder.ClickListener {
                override fun onTimeClicked(item: TimeSlot, adapterPosition: Int) {
                    val intent = Intent()
                    intent.putExtra(FROM, item.from)
                    intent.putExtra(TO, item.to)
                    intent.putExtra(TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT, item)

                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            })
            recyclerView.adapter = adapter

            // Set before the items because the adapter dereferences the current slot with !! while
            // binding each row.
            if (currentTimeSlot != null) {
                adapter.setCurrentTimeSlot(currentTimeSlot)
            }

            adapter.setItems(timeSlots)
        }
    }

    companion object {

        const val FROM = "FROM"
        const val TO = "TO"

        /**
         * currentTimeSlot is non-null here, which meets the adapter's need for a current slot.
         */
        fun getInstance(timeSlots: ArrayList<TimeSlot>, currentTimeSlot: TimeSlot): Fragment =
            TimePickerFragment()
                .apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList(TimeSlotPickerActivity.EXTRA_TIME_SLOTS, timeSlots)
                        putParcelable(TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT, currentTimeSlot)
                    }
                }

    }

}
