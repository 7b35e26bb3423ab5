package ru.velrefen.app.screens.meters.history

/**
 * Row types of the meter history: a reading or a year separator. The values stay apart from the
 * base adapter's state rows.
 */
enum class MeterHistory(val value: Int) {
    METER(1),
    YEAR(2)
}
