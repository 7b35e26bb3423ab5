package ru.velrefen.domain.models.meters

import androidx.annotation.DrawableRes
import ru.velrefen.R

/**
 * Kind of a meter; the server sends the constant's name, and key is that name as the meter list
 * filter sends it back.
 */
enum class MeterType(@DrawableRes val iconRes: Int?, val defaultUnit: MeterUnit) {
    COLD(R.drawable.ic_meter_cold, MeterUnit.CUBIC_METER),
    HOT(R.drawable.ic_meter_hot, MeterUnit.CUBIC_METER),
    ELECTRICITY(R.drawable.ic_meter_electricity, MeterUnit.KILOWATT_HOUR),
    HEAT(R.drawable.ic_meter_heat, MeterUnit.GIGACALORIE),
    GAS(R.drawable.ic_meter_gas, MeterUnit.CUBIC_METER);

    val key: String
        get() = name
}
