package ru.velrefen.domain.models.meters

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.velrefen.modern.helpers.DatesHelper
import java.util.Date

/**
 * One reading of a meter, one value per tariff; tariff2 and tariff3 are null for a meter with
 * fewer tariffs. receivedDate is "yyyy-MM-dd'T'HH:mm:ss". Two equal readings are equal, so a
 * repeated page adds nothing to a set.
 */
@Parcelize
data class MeterValue(
    val receivedDate: String? = null,
    val sender: Sender? = null,
    val tariff1: MeterTariff? = null,
    val tariff2: MeterTariff? = null,
    val tariff3: MeterTariff? = null
) : Parcelable {

    val receivedDateObject: Date?
        get() = DatesHelper.initDates(receivedDate)

    /**
     * Who sent the reading.
     */
    @Parcelize
    data class Sender(
        val fullName: String? = null
    ) : Parcelable
}
