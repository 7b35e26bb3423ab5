/*
 * Shows one meter's details and lets the user enter a new reading for one to three tariffs, each
 * split into an integer field and a fractional field. The meter arrives as a parcelable argument
 * and is passed to the view model in initViews before any tariff-dependent view is built. Every
 * edit joins both fields of its tariff into a "main.last" string and hands it to the view model
 * with the tariff position. The view model's live data then drive the send button, the prompt
 * texts and colors, the last-value labels and the dialogs. The back button publishes
 * meterValueChanged() as a fragment result before leaving.
 */
package ru.velrefen.app.screens.meters.input

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.bumptech.glide.Glide
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.meters.MeterDialog
import ru.velrefen.databinding.FragmentMeterInputBinding
import ru.velrefen.domain.models.meters.MeterInfo
import ru.velrefen.domain.models.meters.MeterNewValue
import ru.velrefen.domain.models.meters.MeterTariff
import ru.velrefen.domain.models.meters.PromptText
import ru.velrefen.helpers.InputsHelper
import ru.velrefen.modern.helpers.DatesHelper

class MeterInputFragment : PlaceholderFragment() {

    override val viewModel: MeterInputViewModel by viewModels()
    private lateinit var binding: FragmentMeterInputBinding

    companion object {
        const val METER = "METER"

        /**
         * Stores the meter under the METER key. initViews reads it back from the same key, so both
         * sides must use this constant.
         */
        fun getInstance(meter: MeterInfo): MeterInputFragment {
            val fragment = MeterInputFragment()
            val bundle = Bundle()
            bundle.putParcelable(METER, meter)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentMeterInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View,
    ) {
    }

    override fun clearStackBeforeOpen(): Boolean = false

    override fun initViews() {
        // The fragment result is set before navigating back, so the listener receives whether the
        // value changed. The success dialog reuses this path through performClick.
        binding.buttonBack.setOnClickListener {
            setFragmentResult(
                "METER_NEW_VALUE_ENTERED",
                bundleOf("METER_NEW_VALUE_ENTERED" to viewModel.meterValueChanged()),
            )
            (requireActivity() as MainActivity).onBackPressed()
        }

        // The meter may be null. init still receives it, but the whole meter block below is then
        // skipped and no input fields are configured.
        val meter = requireArguments().getParcelable<MeterInfo>(METER)
        viewModel.init(meter)

        meter?.let { meterInfo ->
            Glide.with(requireContext())
                .load(meterInfo.meter.meterType.iconRes)
                .into(binding.imageMeter)
            binding.textMeterName.text = meterInfo.meter.meterName
            binding.textMeterNumber.text = meterInfo.meter.numberText

            // Runs after viewModel.init, so the view model already has the meter when the tariff
            // count, lengths, prompt and unit are queried.
            initMeterInputViews(meterInfo)

            val willBeCountForPeriod = meterInfo.valueSendInfo.willBeCountForPeriod
            // The hint appears only when sending is allowed in general, the current date is
            // outside the allowed period, and the target period is known. In every other case the
            // hint view keeps its layout visibility.
            if (!meterInfo.valueSendInfo.isInAllowedPeriod && meterInfo.valueSendInfo.isAbleToSendMeterValues && willBeCountForPeriod != null) {
                binding.viewHintNotInAllowedPeriod.visibility = View.VISIBLE
                val text = DatesHelper.getDateStringFullMonthWithYear(
                    willBeCountForPeriod.year,
                    willBeCountForPeriod.month,
                )
                binding.textHintNotInAllowedPeriod.text = getString(
                    R.string.counter_screen_meter_hint_not_in_allowed_period,
                    text,
                )
            }
        }

        // storeMeterValues() is called with no argument here. The too-big dialog later resends
        // with false.
        binding.buttonEnterMeterValue.setOnClickListener {
            viewModel.storeMeterValues()
        }
    }

    override fun subscribeToViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed even
        // if the fragment instance lives on.
        viewModel.setEnabledSendButton.observe(viewLifecycleOwner, ::setEnabledEndButton)
        viewModel.promptMeterNewValueOne.observe(viewLifecycleOwner, ::setPromptTariffOne)
        viewModel.promptMeterNewValueTwo.observe(viewLifecycleOwner, ::setPromptTariffTwo)
        viewModel.promptMeterNewValueThree.observe(viewLifecycleOwner, ::setPromptTariffThree)
        viewModel.showNewMeterLastValue.observe(viewLifecycleOwner, ::updateLastValue)
        viewModel.showSentNewValueSuccess.observe(viewLifecycleOwner) {
            showSuccessDialog()
        }
        viewModel.showNewValueTooBig.observe(viewLifecycleOwner, ::showNewValueTooBig)
    }

    private fun initMeterInputViews(meter: MeterInfo) {
        initMeterInputValueTariffOne()
        initMeterInputValueTariffTwo()
        initMeterInputValueTariffThree()
        // With one tariff, the single last-value line is shown and the per-tariff list is hidden.
        // A missing last value prints 0, e.g. "0 " followed by the unit from meterUnit.nameRes.
        // With two or three tariffs, the single view is hidden and each row is filled separately.
        if (viewModel.getMeterTariffCount() == 1) {
            showPreviouslyValueList(true)
            binding.textMeterLastValue.text = buildString {
                append(meter.meter.lastValue?.tariff1?.displayValue ?: 0)
                append(' ')
                append(getString(meter.meter.meterUnit.nameRes))
            }
        } else {
            binding.viewMeterValueSingle.visibility = View.GONE
            initPreviouslyValueOne(meter.meter.lastValue?.tariff1)
            initPreviouslyValueTwo(meter.meter.lastValue?.tariff2)
            initPreviouslyValueThree(meter.meter.lastValue?.tariff3)
            showPreviouslyValueList(false)
        }
    }

    private fun initMeterInputValueTariffOne() {
        if (viewModel.getMeterTariffCount() == 1) {
            // The T1 label is shown only when there are several tariffs. The prompt and edit
            // fields for tariff one are always set up.
            binding.textMeterNameTariffOne.visibility = View.GONE
        } else {
            binding.textMeterNameTariffOne.visibility = View.VISIBLE
            binding.textMeterNameTariffOne.text = getString(R.string.counter_screen_tariff_T1)
        }
        binding.textMeterPromptTariffOne.text = viewModel.getMeterInputPrompt()
        initEditTextTariffOne()
    }

    private fun initMeterInputValueTariffTwo() {
        // With a tariff count of 1, the tariff two group is hidden and its fields get no filters
        // or watchers. With a count of 2, tariff two is shown but tariff three stays hidden.
        if (viewModel.getMeterTariffCount() < 2) {
            binding.viewsMeterInputTariffTwo.visibility = View.GONE
        } else {
            binding.viewsMeterInputTariffTwo.visibility = View.VISIBLE
            binding.textMeterNameTariffTwo.visibility = View.VISIBLE
            binding.textMeterNameTariffTwo.text = getString(R.string.counter_screen_tariff_T2)
            binding.textMeterPromptTariffTwo.text = viewModel.getMeterInputPrompt()
            initEditTextTariffTwo()
        }
    }

    private fun initMeterInputValueTariffThree() {
        if (viewModel.getMeterTariffCount() < 3) {
            binding.viewsMeterInputTariffThree.visibility = View.GONE
        } else {
            binding.viewsMeterInputTariffThree.visibility = View.VISIBLE
            binding.textMeterNameTariffThree.visibility = View.VISIBLE
            binding.textMeterNameTariffThree.text = getString(R.string.counter_screen_tariff_T3)
            binding.textMeterPromptTariffThree.text = viewModel.getMeterInputPrompt()
            initEditTextTariffThree()
        }
    }

    private fun initEditTextTariffOne() {
        val lengthMainValue = viewModel.getLengthMainValue()
        val lengthLastValue = viewModel.getLengthLastValue()
        // Each field takes its maximum length from the view model. The integer field and the
        // fractional field of a tariff have separate limits, and the same limits are used for
        // every tariff.
        binding.editMeterMainValueTariffOne.filters = arrayOf(
            InputFilter.LengthFilter(lengthMainValue),
            InputsHelper.DecimalDigitsInputFilter(lengthMainValue, 0),
        )
        binding.editMeterLastValueTariffOne.filters = arrayOf(
            InputFilter.LengthFilter(lengthLastValue),
            InputsHelper.DecimalDigitsInputFilter(lengthLastValue, 0),
        )
        // Both fields report the same tariff position, so editing either one recomputes the whole
        // value for that tariff.
        createTextWatcher(binding.editMeterMainValueTariffOne, 1)
        createTextWatcher(binding.editMeterLastValueTariffOne, 1)
    }

    private fun initEditTextTariffTwo() {
        val lengthMainValue = viewModel.getLengthMainValue()
        val lengthLastValue = viewModel.getLengthLastValue()
        binding.editMeterMainValueTariffTwo.filters = arrayOf(
            InputFilter.LengthFilter(lengthMainValue),
            InputsHelper.DecimalDigitsInputFilter(lengthMainValue, 0),
        )
        binding.editMeterLastValueTariffTwo.filters = arrayOf(
            InputFilter.LengthFilter(lengthLastValue),
            InputsHelper.DecimalDigitsInputFilter(lengthLastValue, 0),
        )
        createTextWatcher(binding.editMeterMainValueTariffTwo, 2)
        createTextWatcher(binding.editMeterLastValueTariffTwo, 2)
    }

    private fun initEditTextTariffThree() {
        val lengthMainValue = viewModel.getLengthMainValue()
        val lengthLastValue = viewModel.getLengthLastValue()
        binding.editMeterMainValueTariffThree.filters = arrayOf(
            InputFilter.LengthFilter(lengthMainValue),
            InputsHelper.DecimalDigitsInputFilter(lengthMainValue, 0),
        )
        binding.editMeterLastValueTariffThree.filters = arrayOf(
            InputFilter.LengthFilter(lengthLastValue),
            InputsHelper.DecimalDigitsInputFilter(lengthLastValue, 0),
        )
        createTextWatcher(binding.editMeterMainValueTariffThree, 3)
        createTextWatcher(binding.editMeterLastValueTariffThree, 3)
    }

    private fun createTextWatcher(editText: EditText, tariffPosition: Int) {
        // Only afterTextChanged acts. It fires on every change, including deletions, so the view
        // model always holds the current joined text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The string is rebuilt from both fields each time, e.g. main "123" with an empty
                // fractional field gives "123.".
                viewModel.setMeterNewValue(getMeterNewValue(tariffPosition), tariffPosition)
            }
        })
    }

    // Joins the integer and fractional input fields of the tariff into "main.last"
    private fun getMeterNewValue(tariff: Int): String {
        // Example: "123" and "45" give "123.45". Two empty fields give ".". Any position other
        // than 1 to 3 gives an empty string.
        return when (tariff) {
            1 -> StringBuilder().append(binding.editMeterMainValueTariffOne.text)
                .append('.')
                .append(binding.editMeterLastValueTariffOne.text)
                .toString()

            2 -> StringBuilder().append(binding.editMeterMainValueTariffTwo.text)
                .append('.')
                .append(binding.editMeterLastValueTariffTwo.text)
                .toString()

            3 -> StringBuilder().append(binding.editMeterMainValueTariffThree.text)
                .append('.')
                .append(binding.editMeterLastValueTariffThree.text)
                .toString()

            else -> ""
        }
    }

    private fun setPromptTariffOne(text: PromptText) {
        binding.textMeterPromptTariffOne.text = text.text
        // The color is set on both branches, so a prompt that was red from an earlier error
        // returns to the secondary color once the error clears. The same logic applies to tariffs
        // two and three.
        if (text.error) {
            binding.textMeterPromptTariffOne.setTextColor(getColor(R.color.basic_on_bg_on_alert))
        } else {
            binding.textMeterPromptTariffOne.setTextColor(getColor(R.color.basic_on_bg_secondary))
        }
    }

    private fun setPromptTariffTwo(text: PromptText) {
        binding.textMeterPromptTariffTwo.text = text.text
        if (text.error) {
            binding.textMeterPromptTariffTwo.setTextColor(getColor(R.color.basic_on_bg_on_alert))
        } else {
            binding.textMeterPromptTariffTwo.setTextColor(getColor(R.color.basic_on_bg_secondary))
        }
    }

    private fun setPromptTariffThree(text: PromptText) {
        binding.textMeterPromptTariffThree.text = text.text
        if (text.error) {
            binding.textMeterPromptTariffThree.setTextColor(getColor(R.color.basic_on_bg_on_alert))
        } else {
            binding.textMeterPromptTariffThree.setTextColor(getColor(R.color.basic_on_bg_secondary))
        }
    }

    private fun showPreviouslyValueList(oneLastValue: Boolean) {
        // True means a single tariff, which hides the per-tariff list and its title.
        if (oneLastValue) {
            binding.textMeterLastValueList.visibility = View.GONE
            binding.viewMeterLastValueList.visibility = View.GONE
        } else {
            binding.textMeterLastValueList.visibility = View.VISIBLE
            binding.viewMeterLastValueList.visibility = View.VISIBLE
        }
    }

    private fun initPreviouslyValueOne(tariff: MeterTariff?) {
        // Tariff one always gets a row here. A missing value shows "0", followed by the unit text
        // from the view model rather than meterUnit.nameRes.
        val value = tariff?.displayValue ?: "0"
        binding.textMeterLastValueOne.text = "$value ${viewModel.getMeterUnit()}"
    }

    private fun initPreviouslyValueTwo(tariff: MeterTariff?) {
        // Row two is hidden below two tariffs and row three below three, matching the hidden input
        // groups.
        if (viewModel.getMeterTariffCount() < 2) {
            binding.viewMeterLastValueTwo.visibility = View.GONE
        } else {
            binding.viewMeterLastValueTwo.visibility = View.VISIBLE
            val value = tariff?.displayValue ?: "0"
            binding.textMeterLastValueTwo.text = "$value ${viewModel.getMeterUnit()}"
        }
    }

    private fun initPreviouslyValueThree(tariff: MeterTariff?) {
        if (viewModel.getMeterTariffCount() < 3) {
            binding.viewMeterLastValueThree.visibility = View.GONE
        } else {
            binding.viewMeterLastValueThree.visibility = View.VISIBLE
            val value = tariff?.displayValue ?: "0"
            binding.textMeterLastValueThree.text = "$value ${viewModel.getMeterUnit()}"
        }
    }

    private fun setEnabledEndButton(enabled: Boolean) {
        // Clickability is set together with enabled, so a disabled button also ignores taps.
        binding.buttonEnterMeterValue.isEnabled = enabled
        binding.buttonEnterMeterValue.isClickable = enabled
    }

    private fun updateLastValue(meterNewValue: MeterNewValue) {
        val units = viewModel.getMeterUnit()
        // Only the first non-null value is shown per emission. value1 goes to the single line when
        // there is one tariff, otherwise to row one. value2 is used only when value1 is null, and
        // value3 only when both are null.
        if (meterNewValue.value1 != null && viewModel.getMeterTariffCount() == 1) {
            binding.textMeterLastValue.text = "${meterNewValue.value1} $units"
        } else if (meterNewValue.value1 != null) {
            binding.textMeterLastValueOne.text = "${meterNewValue.value1} $units"
        } else if (meterNewValue.value2 != null) {
            binding.textMeterLastValueTwo.text = "${meterNewValue.value2} $units"
        } else if (meterNewValue.value3 != null) {
            binding.textMeterLastValueThree.text = "${meterNewValue.value3} $units"
        }
    }

    private fun showSuccessDialog() {
        // Pressing OK clicks the back button, which publishes the changed flag and leaves the
        // screen. The negative button is hidden, so OK is the only action.
        MeterDialog(requireContext()).apply {
            setTitle(R.string.counter_screen_send_new_value_success)
            setMessage(R.string.counter_screen_send_new_value_to_uk)
            setPositiveAction(getString(R.string.ok)) {
                binding.buttonBack.performClick()
            }
            hideNegativeButton(true)
            show()
        }
    }

    private fun showNewValueTooBig(message: String) {
        // The message comes from the view model. Send calls storeMeterValues(false), while cancel
        // has no action attached here.
        MeterDialog(requireContext()).apply {
            setTitle(R.string.counter_screen_send_new_value_attention)
            setMessage(message)
            setPositiveAction(getString(R.string.send)) {
                viewModel.storeMeterValues(false)
            }
            setNegativeAction(getString(R.string.cancel))
            show()
        }
    }
}
