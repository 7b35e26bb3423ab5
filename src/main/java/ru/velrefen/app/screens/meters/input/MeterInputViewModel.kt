/*
 * Holds the state of the form for entering new readings of one meter, with up to three tariff
 * values, and sends them. The screen calls init first, then setMeterNewValue for each field edit.
 * That call parses the text, updates the send button and that field's prompt, and stores the value
 * in a shared MeterNewValue, which storeMeterValues later sends. Field-level results go to one of
 * three prompt streams chosen by the last edited tariff position, while one-off results go out
 * through SingleLiveEvent.
 */
package ru.velrefen.app.screens.meters.input

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.models.CounterModel
import ru.velrefen.domain.interactor.CounterModelOperations
import ru.velrefen.domain.models.meters.MeterInfo
import ru.velrefen.domain.models.meters.MeterNewValue
import ru.velrefen.domain.models.meters.MeterType
import ru.velrefen.domain.models.meters.PromptText

class MeterInputViewModel : BaseViewModel() {
    /**
     * Any method that reads meterInfo before init throws UninitializedPropertyAccessException.
     */
    private lateinit var meterInfo: MeterInfo
    private var meterValueChanged = false

    private val counterModel: CounterModelOperations = CounterModel()
    val showSentNewValueSuccess = SingleLiveEvent<Boolean>()
    val showNewValueTooBig = SingleLiveEvent<String>()

    private val _setEnabledSendButton = MutableLiveData<Boolean>()
    val setEnabledSendButton: LiveData<Boolean> = _setEnabledSendButton
    private val _promptMeterNewValueOne = MutableLiveData<PromptText>()
    val promptMeterNewValueOne: LiveData<PromptText> = _promptMeterNewValueOne
    private val _promptMeterNewValueTwo = MutableLiveData<PromptText>()
    val promptMeterNewValueTwo: LiveData<PromptText> = _promptMeterNewValueTwo
    private val _promptMeterNewValueThree = MutableLiveData<PromptText>()
    val promptMeterNewValueThree: LiveData<PromptText> = _promptMeterNewValueThree
    private val _showNewMeterLastValue = MutableLiveData<MeterNewValue>()
    val showNewMeterLastValue: LiveData<MeterNewValue> = _showNewMeterLastValue

    private val resources: Resources by lazy { App.instance.resources }
    private val meterNewValue = MeterNewValue()

    private var meterTariffCount: Int = 1
    fun getMeterTariffCount() = meterTariffCount
    private var currentTariffPosition = 1

    fun init(meterInfo: MeterInfo?) {
        // A null argument throws here, so the screen must pass a meter.
        this.meterInfo = meterInfo!!
        meterTariffCount = meterInfo.meter.tariffCount
    }

    /**
     * Both callbacks post rather than set, so they may run off the main thread. On error, code
     * ME100 reports the message as too big, ME101 marks the prompt of the last edited field, other
     * codes get only handleError, and an empty error list shows the message as an icon message.
     */
    fun storeMeterValues(checkValuesRestrictions: Boolean = true) {
        counterModel.storeMeterValues(
            meterInfo.meter.id,
            meterNewValue,
            checkValuesRestrictions,
            {
                meterValueChanged = true
                _showNewMeterLastValue.postValue(meterNewValue)
                showSentNewValueSuccess.postValue(true)
            },
            { error ->
                handleError(error, true)
                when {
                    !error.errors.isNullOrEmpty() -> {
                        when (error.errors[0].code) {
                            "ME100" -> {
                                showNewValueTooBig.postValue(error.errorMessage)
                            }
                            "ME101" -> {
                                setPromptMeterNewValue(PromptText(true, error.errorMessage))
                            }
                        }
                    }
                    else -> showIconMessage(error.errorMessage)
                }
            }
        )
    }

    /**
     * The position must be saved before validateValues, because the prompt goes to the field named
     * by currentTariffPosition. Text like "12" is stored as "12.0"; text that fails to parse,
     * empty text included, becomes "0", which turns the send button off. A position outside 1..3
     * stores nothing.
     */
    fun setMeterNewValue(value: String, position: Int) {
        currentTariffPosition = position
        val newValue = try {
            value.toDouble().toString()
        } catch (ex: Exception) {
            "0"
        }

        validateValues(newValue)
        when (currentTariffPosition) {
            1 -> meterNewValue.value1 = newValue
            2 -> meterNewValue.value2 = newValue
            3 -> meterNewValue.value3 = newValue
        }
    }

    /**
     * For empty text or "0", only the send button is switched off. A valid value also replaces
     * that field's prompt with the meter type's hint, so an earlier ME101 prompt on it goes away.
     */
    private fun validateValues(newValue: String) {
        if ((newValue.isEmpty()) || (newValue == "0")) {
            _setEnabledSendButton.postValue(false)
        } else {
            setPromptMeterNewValue(PromptText(false, getMeterInputPrompt()))
            _setEnabledSendButton.postValue(true)
        }
    }

    private fun setPromptMeterNewValue(promptText: PromptText) {
        when (currentTariffPosition) {
            1 -> _promptMeterNewValueOne.postValue(promptText)
            2 -> _promptMeterNewValueTwo.postValue(promptText)
            3 -> _promptMeterNewValueThree.postValue(promptText)
        }
    }

    private fun getMeterType(): MeterType {
        return meterInfo.meter.meterType
    }

    /**
     * HOT has no branch of its own and falls to else, so hot water shows the COLD type's default
     * unit.
     */
    fun getMeterUnit(): String {
        return when (meterInfo.meter.meterType) {
            MeterType.ELECTRICITY -> resources.getString(MeterType.ELECTRICITY.defaultUnit.nameRes)
            MeterType.HEAT -> resources.getString(MeterType.HEAT.defaultUnit.nameRes)
            MeterType.GAS -> resources.getString(MeterType.GAS.defaultUnit.nameRes)
            else -> resources.getString(MeterType.COLD.defaultUnit.nameRes)
        }
    }

    fun getMeterInputPrompt(): String {
        // No else branch is needed because this when covers every MeterType constant; both water
        // types share one prompt.
        return when (getMeterType()) {
            MeterType.ELECTRICITY -> resources.getString(R.string.counter_screen_meter_input_prompt_electricity)
            MeterType.HEAT -> resources.getString(R.string.counter_screen_meter_input_prompt_heat)
            MeterType.GAS -> resources.getString(R.string.counter_screen_meter_input_prompt_gas)
            MeterType.COLD, MeterType.HOT -> resources.getString(R.string.counter_screen_meter_input_prompt_water)
        }
    }

    /**
     * For capacity "99999.999" this gives 5, and the next line gives 3. With no "." the first
     * returns the full length and the second returns 0.
     */
    fun getLengthMainValue(): Int = meterInfo.meter.capacity.substringBefore(".").length
    fun getLengthLastValue(): Int = meterInfo.meter.capacity.substringAfterLast(".", "").length
    /**
     * Becomes true after the first successful send and is never reset in this class, so the screen
     * can tell whether anything was stored.
     */
    fun meterValueChanged() = meterValueChanged
}
