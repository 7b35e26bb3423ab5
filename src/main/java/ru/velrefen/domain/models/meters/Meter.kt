package ru.velrefen.domain.models.meters

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.modern.helpers.DatesHelper
import java.util.Date

/**
 * A meter as the server sends it. capacity is the largest value it shows, e.g. "99999.999", which
 * gives the digits before and after the point. attorneyDeadline is its verification date as
 * "yyyy-MM-dd", or "" when there is none. configurationItem and changedName are set on the phone:
 * the address it was opened from, and the name the user gave it.
 */
@Parcelize
data class Meter(
    val id: Long = 0,
    val name: String? = null,
    val number: String? = null,
    val meterType: MeterType = MeterType.COLD,
    val meterUnit: MeterUnit = MeterUnit.CUBIC_METER,
    val capacity: String = "",
    val tariffCount: Int = 1,
    val lastValue: MeterValue? = null,
    val attorneyDeadline: String = "",
    val isAttorney: Boolean = false,
    var configurationItem: ConfigurationItem? = null,
    var changedName: String? = null
) : Parcelable {

    /**
     * The name the user gave the meter, or the server's name when there is none.
     */
    val meterName: String?
        get() = if (changedName.isNullOrBlank()) name else changedName

    val numberText: String
        get() = if (number.isNullOrBlank()) "" else "№ $number"

    val attorneyDeadlineObject: Date?
        get() = DatesHelper.convertToDate(attorneyDeadline)
}
