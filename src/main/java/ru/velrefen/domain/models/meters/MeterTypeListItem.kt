package ru.velrefen.domain.models.meters

import androidx.annotation.StringRes
import ru.velrefen.R

/**
 * A filter button of the meter list: the meter type keys it shows (none for all meters) and how
 * many of its meters still wait for a reading.
 */
class MeterTypeListItem(
    val id: Int,
    @StringRes val name: Int,
    val types: List<String>
) {
    var countExpectNewValue: Int = 0

    companion object {
        /**
         * The buttons in order; the first, id 0, shows all meters.
         */
        val meterTypeList: List<MeterTypeListItem> = listOf(
            MeterTypeListItem(0, R.string.meter_type_all, listOf()),
            MeterTypeListItem(1, R.string.meter_type_cold, listOf(MeterType.COLD.key)),
            MeterTypeListItem(2, R.string.meter_type_hot, listOf(MeterType.HOT.key)),
            MeterTypeListItem(3, R.string.meter_type_electricity, listOf(MeterType.ELECTRICITY.key)),
            MeterTypeListItem(4, R.string.meter_type_heat, listOf(MeterType.HEAT.key)),
            MeterTypeListItem(5, R.string.meter_type_gas, listOf(MeterType.GAS.key))
        )
    }
}
