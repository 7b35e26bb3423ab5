/*
 * Fills one meter card from a MeterInfo: the address, name, icon, number, verification date,
 * status badge, entry period and the enter-value button. bind calls the status, period and button
 * helpers in a fixed order, because the period helper can hide the status block that the status
 * helper has just shown. Both buttons forward the bound item to the callbacks the adapter passed
 * in.
 */
package ru.velrefen.app.screens.meters.list

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.databinding.ItemMeterCardBinding
import ru.velrefen.domain.models.meters.MeterInfo
import ru.velrefen.domain.models.meters.MeterSendInfo
import ru.velrefen.modern.helpers.DatesHelper

class MeterListViewHolder(
    private val binding: ItemMeterCardBinding,
    private val onEnterNewValueClick: ItemClick<MeterInfo>,
    private val onHistoryClick: ItemClick<MeterInfo>
) : BaseViewHolder<MeterInfo>(binding.root, onEnterNewValueClick) {

    override fun bind(item: MeterInfo) {
        with(binding) {
            // When the meter has no configuration item, the address line is hidden instead of
            // showing empty text.
            item.meter.configurationItem?.let {
                textAddress.text = it.name
                textAddress.visibility = View.VISIBLE
            } ?: run {
                textAddress.visibility = View.GONE
            }
            textMeterName.text = item.meter.meterName
            // A null iconRes becomes 0, which leaves the ImageView with no drawable.
            imageMeter.setImageResource(item.meter.meterType.iconRes ?: 0)

            textNumberMeter.text = item.meter.numberText

            // A blank deadline string hides the whole verification block, so the date is only
            // parsed when the string is present.
            if (item.meter.attorneyDeadline.isBlank()) {
                viewsDateVerificationMeter.visibility = View.GONE
            } else {

                textDateVerificationMeter.text =
                    DatesHelper.getFormattedDateMonthYear(item.meter.attorneyDeadlineObject)
                viewsDateVerificationMeter.visibility = View.VISIBLE
            }
            // This must run before initEnterValuePeriod. The status helper always makes the status
            // block visible, and the auto-only branch of the period helper hides it again.
            initMeterStatusView(item)
            initEnterValuePeriod(item)
            setVisibilityButtonEnter(item.valueSendInfo.isAbleToSendMeterValues)
            setTextButtonEnter(item.valueSendInfo)

            // Listeners are set again on every bind because the holder is reused, so each click
            // carries the item bound at that moment.
            buttonEnterMeterValue.setOnClickListener { onEnterNewValueClick.onItemClick(item) }
            buttonMetersHistory.setOnClickListener { onHistoryClick.onItemClick(item) }
        }
    }

    private fun ItemMeterCardBinding.initEnterValuePeriod(item: MeterInfo) {
        val indicationDate = item.valueSendInfo.meterIndicationDate
        // An explicit indication date wins even in auto-only mode. Auto-only mode with no date
        // shows the auto label and hides the status block.
        when {
            indicationDate != null -> {
                textDateMeterEdit.text = getString(
                    R.string.counter_from_to_day,
                    indicationDate.from,
                    indicationDate.to
                )
                viewsEnterValuePeriod.visibility = View.VISIBLE
            }
            item.valueSendInfo.isAutomaticModeOnly -> {
                textDateMeterEdit.text = getString(R.string.counter_screen_auto)
                viewsEnterValuePeriod.visibility = View.VISIBLE
                viewsMeterStatus.visibility = View.GONE
            }
            else -> {
                viewsEnterValuePeriod.visibility = View.GONE
            }
        }
    }

    private fun ItemMeterCardBinding.initMeterStatusView(item: MeterInfo) {
        viewsMeterStatus.visibility = View.VISIBLE
        // isValueSentForCurrentPeriod is nullable, so null is treated the same as not sent and
        // gets the red badge.
        if (item.valueSendInfo.isValueSentForCurrentPeriod == true) {
            viewsMeterStatus.setBackgroundResource(R.drawable.bkg_meter_status_green)
            imageMeterStatus.setImageDrawable(
                AppCompatResources.getDrawable(itemView.context, R.drawable.ic_status_meter_green)
            )
            textMeterStatus.text = getString(R.string.counter_screen_status_done)
            textMeterStatus.setTextColor(getColor(R.color.status_primary_success))
        } else {
            viewsMeterStatus.setBackgroundResource(R.drawable.bkg_meter_status_red)
            imageMeterStatus.setImageDrawable(
                AppCompatResources.getDrawable(itemView.context, R.drawable.ic_alert)
            )
            // Checked in order. If the meter can send values, the text shows the period end date,
            // which may be null. Otherwise a non-attorney meter gets the not-attorney text, and an
            // attorney meter gets the blocked text.
            textMeterStatus.text = when {
                item.valueSendInfo.isAbleToSendMeterValues -> getString(
                    R.string.counter_screen_status_enter_meter,
                    item.valueSendInfo.meterIndicationDate?.to
                )
                item.meter.isAttorney.not() -> getString(R.string.counter_screen_status_not_attorney)
                else -> getString(R.string.counter_screen_status_enter_meter_blocked)
            }
            textMeterStatus.setTextColor(getColor(R.color.status_primary_alert))
        }
    }

    /**
     * The label reads "update" only when sending is allowed and a value was already sent. If
     * sending is allowed and nothing was sent yet, the button asks for input.
     */
    private fun ItemMeterCardBinding.setTextButtonEnter(valueSendInfo: MeterSendInfo) {
        if (valueSendInfo.isAbleToSendMeterValues &&
            valueSendInfo.isValueSentForCurrentPeriod == true
        ) {
            buttonEnterMeterValue.text = getString(R.string.button_update)
        } else {
            buttonEnterMeterValue.text = getString(R.string.counter_screen_input_meters)
        }
    }

    /**
     * The button is hidden whenever values cannot be sent, even though setTextButtonEnter still
     * sets its label.
     */
    private fun ItemMeterCardBinding.setVisibilityButtonEnter(ableToSendMeterValues: Boolean) {
        buttonEnterMeterValue.visibility =
            if (ableToSendMeterValues) View.VISIBLE else View.GONE
    }

}
