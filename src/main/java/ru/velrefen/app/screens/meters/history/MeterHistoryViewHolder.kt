/*
 * Binds one meter reading to a history row. The month heading, unit name, sender name and date
 * come straight from the item, while a nested container is refilled with one inflated sub-row per
 * tariff. bind calls initTariffVIew, which decides how many tariff rows to build from which of
 * tariff1..tariff3 are present and passes each to createTariffView with or without a T1/T2/T3
 * title. The unit is fixed in the constructor, so every row bound by one holder shows the same
 * unit.
 */
package ru.velrefen.app.screens.meters.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.databinding.ItemMeterHistoryBinding
import ru.velrefen.databinding.ItemMeterHistoryValueBinding
import ru.velrefen.domain.models.meters.MeterTariff
import ru.velrefen.domain.models.meters.MeterUnit
import ru.velrefen.domain.models.meters.MeterValue
import ru.velrefen.modern.helpers.DatesHelper

class MeterHistoryViewHolder(
    private val binding: ItemMeterHistoryBinding,
    private val meterUnit: MeterUnit
) : BaseViewHolder<MeterValue>(binding.root) {

    /**
     * Both the month heading and the date text are formatted from the same receivedDateObject; a
     * null sender leaves the name text set to null, so it shows blank.
     */
    override fun bind(item: MeterValue) = binding.run {
        textMonth.text = DatesHelper.getFormattedFullReceiptsMonth(item.receivedDateObject)

        textMeasurement.text = getString(meterUnit.nameRes)

        initTariffVIew(item)

        textNameEnterNewMeterValue.text = item.sender?.fullName
        textDateVerificationMeter.text = DatesHelper.getFormattedDateMonthYear(item.receivedDateObject)
    }

    /**
     * Инициализация добавления View в контейнер с идентичными View тарифов счетчиков ItemMeterHistoryValueBinding,
     * вне зависимости от их количества
     */
    private fun initTariffVIew(item: MeterValue) {
        // Holders are reused across positions, so the old tariff rows must be cleared first, or
        // rows from a previous item would stack under the new ones.
        binding.viewMeterValueList.removeAllViews()

        val context = itemView.context
        // Only three patterns fill the container: T1 alone, T1+T2, or T1+T2+T3. Any other
        // combination, such as tariff2 present without tariff1, leaves it empty.
        when {
            //Если содержит 1 тариф
            (item.tariff1 != null && item.tariff2 == null && item.tariff3 == null) -> {
                // A lone tariff gets a null title, so createTariffView hides its name label.
                binding.viewMeterValueList.addView(
                    createTariffView(item.tariff1!!, null, context)
                )
            }
            //Если содержит 2 тарифы
            (item.tariff1 != null && item.tariff2 != null && item.tariff3 == null) -> {
                binding.viewMeterValueList.addView(
                    createTariffView(
                        item.tariff1!!,
                        getString(R.string.counter_screen_tariff_T1),
                        context
                    )
                )
                binding.viewMeterValueList.addView(
                    createTariffView(item.tariff2!!, getString(R.string.counter_screen_tariff_T2), context)
                )
            }
            //Если содержит 3 тарифа
            (item.tariff1 != null && item.tariff2 != null && item.tariff3 != null) -> {
                binding.viewMeterValueList.addView(
                    createTariffView(
                        item.tariff1!!,
                        getString(R.string.counter_screen_tariff_T1),
                        context
                    )
                )
                binding.viewMeterValueList.addView(
                    createTariffView(item.tariff2!!, getString(R.string.counter_screen_tariff_T2), context)
                )
                binding.viewMeterValueList.addView(
                    createTariffView(item.tariff3!!, getString(R.string.counter_screen_tariff_T3), context)
                )
            }
        }
    }

    /**
     * Inflates the sub-row with no parent. The title label and the consumption block are each
     * hidden with GONE rather than INVISIBLE, so they take no space when the title is null or
     * consumptionValue is null.
     */
    private fun createTariffView(tariff: MeterTariff, tariffTitle: String?, context: Context): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val tariffBinding = ItemMeterHistoryValueBinding.inflate(inflater)

        if (tariffTitle != null) {
            tariffBinding.textNameMeterValue.text = tariffTitle
            tariffBinding.textNameMeterValue.visibility = View.VISIBLE
        } else {
            tariffBinding.textNameMeterValue.visibility = View.GONE
        }

        tariffBinding.textIndicationsMeter.text = tariff.displayValue
        if (tariff.consumptionValue != null) {
            tariffBinding.textConsumptionMeter.text = tariff.consumptionValue
            tariffBinding.viewConsumptionMeter.visibility = View.VISIBLE
        } else {
            tariffBinding.viewConsumptionMeter.visibility = View.GONE
        }

        return tariffBinding.root
    }
}
