package ru.velrefen.app.screens.requests.new_request.view_holders

import ru.velrefen.domain.models.DatesTimeSlot
import ru.velrefen.domain.models.TimeSlot

/**
 * The date and time row of the form: the days with slots, the chosen day and the chosen time.
 */
class DateTimeItem(
    val timeSlots: List<DatesTimeSlot>,
    val datesTimeSlot: DatesTimeSlot?,
    val timeSlot: TimeSlot?
)
