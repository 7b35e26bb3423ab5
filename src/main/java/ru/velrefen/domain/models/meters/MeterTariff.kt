package ru.velrefen.domain.models.meters

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Value of one tariff in a reading and the consumption since the previous one, both as shown.
 */
@Parcelize
data class MeterTariff(
    val displayValue: String? = null,
    val consumptionValue: String? = null
) : Parcelable
