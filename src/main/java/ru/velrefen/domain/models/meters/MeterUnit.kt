package ru.velrefen.domain.models.meters

import androidx.annotation.StringRes
import ru.velrefen.R

/**
 * Unit a meter counts in; the server sends the constant's name.
 */
enum class MeterUnit(@StringRes val nameRes: Int) {
    CUBIC_METER(R.string.meter_unit_cubic_meter),
    KILOWATT_HOUR(R.string.meter_unit_kilowatt_hour),
    GIGACALORIE(R.string.meter_unit_gigacalorie)
}
