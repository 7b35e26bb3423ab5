package ru.velrefen.domain.models.meters

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Calendar
import java.util.Date

/**
 * What may be sent for a meter now. isValueSentForCurrentPeriod is null when unknown.
 * meterIndicationDate is the monthly period readings are taken in; willBeCountForPeriod is the
 * month a reading sent now counts for.
 */
@Parcelize
data class MeterSendInfo(
    val isAbleToSendMeterValues: Boolean = false,
    val isValueSentForCurrentPeriod: Boolean? = null,
    val isInAllowedPeriod: Boolean = false,
    val isAutomaticModeOnly: Boolean = false,
    val meterIndicationDate: MeterIndicationDate? = null,
    val willBeCountForPeriod: CountPeriod? = null
) : Parcelable {

    /**
     * Days of the month readings are taken from and to, e.g. "15" and "25".
     */
    @Parcelize
    data class MeterIndicationDate(
        val from: String? = null,
        val to: String? = null
    ) : Parcelable {
        /**
         * The last day of the period in the current month, or null when to is not a day number.
         */
        val toDate: Date?
            get() = to?.trim()?.toIntOrNull()?.let { day ->
                Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, day) }.time
            }
    }

    /**
     * month is 1-based: 3 is March.
     */
    @Parcelize
    data class CountPeriod(
        val year: Int = 0,
        val month: Int = 0
    ) : Parcelable
}
