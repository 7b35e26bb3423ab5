package ru.velrefen.domain.models.request

/**
 * Period the free time slots are asked for; both ends are dates as the caller formats them.
 */
data class FilterTimeSlot(
    val from: String,
    val to: String
)
