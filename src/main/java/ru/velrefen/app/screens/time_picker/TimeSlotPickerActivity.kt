/*
 * Hosts TimePickerFragment in a screen started with a list of time slots and, optionally, the slot
 * already chosen. It checks its extras, picks a default selection and adds the fragment once. The
 * fragment then sets the activity result and finishes the activity.
 */
package ru.velrefen.app.screens.time_picker

import android.os.Bundle
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity
import ru.velrefen.domain.models.TimeSlot

class TimeSlotPickerActivity : AppActivity() {

    companion object {
        /**
         * TimePickerFragment also uses these as its argument keys, and EXTRA_CURRENT_TIME_SLOT as
         * the result key for the chosen slot.
         */
        const val EXTRA_TIME_SLOTS = "TimeSlotPickerActivity.EXTRA_TIME_SLOTS"
        const val EXTRA_CURRENT_TIME_SLOT = "TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT"
    }

    override fun getLayoutId(): Int = R.layout.activity_image_picker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val timeSlots = intent.getParcelableArrayListExtra<TimeSlot>(EXTRA_TIME_SLOTS)
        requireNotNull(timeSlots) { "$EXTRA_TIME_SLOTS not found" }

        // With no slot passed, the first one becomes current; an empty list makes timeSlots[0]
        // throw.
        var currentTimeSlot = intent.getParcelableExtra<TimeSlot>(EXTRA_CURRENT_TIME_SLOT)
        if (currentTimeSlot == null) {
            currentTimeSlot = timeSlots[0]
        }

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (supportFragmentManager.findFragmentById(R.id.frame_layout) == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.frame_layout,
                TimePickerFragment.getInstance(timeSlots, currentTimeSlot), "TimeSlotPickerFragment"
            )
                .commit()
        }
    }

}
