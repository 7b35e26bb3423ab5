/*
 * Collects an account number, a sum and a receipt month for one registration step, and forwards
 * them to RegistrationInfoViewModel. The view model checks the data and answers through LiveData,
 * which this activity turns into red hints, an error block or navigation to the next screen. The
 * intent extras are read lazily from whichever `open` overload started the activity, and the
 * PROGRESS extra must be present because `initView` and both navigation methods dereference it
 * with `!!`. The month is picked in a fragment shown inside a sliding panel, which
 * `showDatePicker` expands and `onMonthClicked` hides again.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.registrationinfo

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.InputFilter
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.Calendar
import java.util.Date
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.bottom_month_picker.MonthPickerBottomFragment
import ru.velrefen.app.screens.newregistration.fullregistration.ConnectionRequestActivity
import ru.velrefen.app.screens.newregistration.fullregistration.connectiondata.ConnectionDataActivity
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.full.PersonalDataFullActivity
import ru.velrefen.app.screens.newregistration.fullregistration.youraddress.YourAddressActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityRegistrationInfoBinding
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.helpers.InputsHelper
import ru.velrefen.modern.helpers.DatesHelper
import ru.velrefen.utils.up

class RegistrationInfoActivity : BaseActivity(), MonthPickerBottomFragment.OnMonthClickListener {
    override val viewModel: RegistrationInfoViewModel by viewModels()
    private lateinit var binding: ActivityRegistrationInfoBinding

    /**
     * `orEmpty()` turns a missing extra into an empty string; the third `open` overload sets
     * neither PHONE nor EXTRA_QR_DATA, and the second does not set EXTRA_QR_DATA.
     */
    private val phone: String by lazy { intent.getStringExtra(PHONE).orEmpty() }
    private val qrRawData: String by lazy { intent.getStringExtra(EXTRA_QR_DATA).orEmpty() }
    /**
     * Only the third `open` overload puts this extra, so the other entry paths get null and
     * `initView` skips `setRegistrationData`.
     */
    private val registrationData: RegistrationData? by lazy { intent.getParcelableExtra(REGISTRATION_DATA) }
    private val progressRegistration: RegistrationProgress? by lazy {
        // `as?` yields null for a parcelable of another type, which then fails at the `!!` in
        // `initView` just like a missing extra.
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }


    override fun setContentView() {
        binding = ActivityRegistrationInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        registrationData?.let { viewModel.setRegistrationData(it) }
        viewModel.initView(qrRawData, phone)

        // Throws NullPointerException when PROGRESS was absent or of the wrong type.
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max

        binding.btnBack.setOnClickListener { onBackPressed() }

        // The panel starts hidden; any state change closes the soft keyboard, including expansion
        // by the month picker.
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        binding.slidingLayout.setChangeStateListener { hideKeyboard() }

        binding.period.setOnClickListener { showDatePicker() }

        // On focus the displayed sum is swapped for `getRawSum` of the current text before the
        // decimal filter is installed, because TextView runs setText input through its filters. On
        // blur the filters are cleared, so a later setText from the `sum` observer is not
        // filtered.
        binding.sum.onFocusChangeListener = View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
            sumChangedFocus(hasFocus)
        }

        binding.nextButton.setOnClickListener {
            checkCorrectData()
        }

        // A non-blank account clears every error, including the sum hints and the error group. A
        // blank one shows the wrong-number text, not the empty-field text.
        binding.account.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (binding.account.text.toString().isNotBlank()) {
                    resetErrors()
                } else {
                    showAccountError()
                }
            }
        })

        binding.sum.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // A sum may not start with the decimal point
                if (charSequence.isNotBlank()) {
                    // For example, ".5" turns only the sum hint red and leaves other errors and
                    // hint texts as they were, while "0.5" falls through to `resetErrors`.
                    if (charSequence[0] == '.') {
                        setErrorSum()
                        return
                    }
                }
                resetErrors()
            }
        })
    }

    /**
     * The `account` and `sum` observers call setText, which also fires the text watchers set up in
     * `initView`. Because of this, a value pushed from the view model clears or sets errors just
     * as typing does.
     */
    override fun subscribeToViewModel() {
        viewModel.account.observe(this) {
            binding.account.setText(it)
        }
        viewModel.sum.observe(this) {
            binding.sum.setText(it)
        }
        viewModel.registrationError.observe(this, { showRegistrationError(it) })
        viewModel.requestConnection.observe(this) { onConnectionRequestActivity() }
        viewModel.receiptPeriod.observe(this, { showPeriod(it) })
        viewModel.emptyAccountNumber.observe(this) { showAccountEmpty() }
        viewModel.wrongAccountNumber.observe(this) { showAccountError() }
        viewModel.emptySum.observe(this) { showSumEmpty() }
        viewModel.wrongSum.observe(this) { showSumError() }
        viewModel.showAddress.observe(this, { onAddressActivity(it) })
        viewModel.showPersonalData.observe(this, { onPersonalDataActivity(it) })
    }

    private fun sumChangedFocus(hasFocus: Boolean) {
        if (hasFocus) {
            val sum = binding.sum
            val vm = viewModel
            // This setText also triggers the sum text watcher.
            sum.setText(vm.getRawSum(binding.sum.text.toString()))
            binding.sum.filters = arrayOf<InputFilter>(InputsHelper.DecimalDigitsInputFilter(6, 2))
        } else {
            binding.sum.filters = arrayOf()
        }
    }

    /**
     * The view model stores both fields before `checkData` runs. The result arrives only through
     * the observers in `subscribeToViewModel`, never as a return value.
     */
    private fun checkCorrectData() {
        val sum = binding.sum.text.toString()
        val account = binding.account.text.toString()
        viewModel.setAccount(account)
        viewModel.setSum(sum)
        viewModel.checkData(account, sum)
    }

    /**
     * Only colours change here; the callers set the hint text afterwards.
     */
    private fun setErrorAccount() {
        binding.accountLayout.setHintTextColor(alertColor)
        binding.accountHint.setTextColor(alertColor)
    }

    private fun setErrorSum() {
        binding.sumLayout.setHintTextColor(alertColor)
        binding.sumHint.setTextColor(alertColor)
    }

    /**
     * Resolved again from resources on each access.
     */
    private val emptyFieldText: String
        get() = getString(R.string.fill_required_field)

    /**
     * The earliest selectable month is the current time minus three calendar months. Calendar
     * keeps the day of month and clamps it, so day 31 becomes the last day of a shorter target
     * month.
     */
    fun showDatePicker() {
        val monthPicker = MonthPickerBottomFragment()
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -3)
        monthPicker.setMinDate(calendar.time)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.sliding_parent, monthPicker)
        // `commitNow` applies the replacement synchronously, so views the fragment adds can
        // already be found by the `findViewById` calls below.
        transaction.commitNow()
        binding.slidingLayout.isEnabled = true
        binding.slidingLayout.setDragView(findViewById<View>(R.id.drag_panel))
        binding.slidingLayout.setScrollableView(findViewById(R.id.scroll))
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /**
     * The chosen date goes only to the view model; the label is updated when `receiptPeriod` emits
     * and `showPeriod` runs.
     */
    override fun onMonthClicked(date: Date) {
        viewModel.setReceiptPeriod(date)
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        resetErrors()
    }

    /**
     * Restores the default hint texts and colours of both fields and hides the error group.
     */
    private fun resetErrors() {
        binding.groupError.visibility = View.GONE
        binding.accountHint.text = getString(R.string.user_verification_account_hint)
        binding.sumHint.text = getString(R.string.user_verification_sum_hint)
        binding.accountHint.setTextColor(mainTextColor)
        binding.sumHint.setTextColor(mainTextColor)
        binding.accountLayout.setHintTextColor(mainTextColor)
        binding.sumLayout.setHintTextColor(mainTextColor)
    }

    /**
     * Scrolls the view back to position 0,0 each time an error is shown.
     */
    private fun showRegistrationError(errorText: String) {
        binding.groupError.visibility = View.VISIBLE
        binding.errorText.text = errorText
        binding.scrollView.scrollTo(0, 0)
        // Unrecognized data: offer a connection request instead
        if (errorText == "Данные не распознаны") {
            binding.buttonRequestConnection.visibility = View.VISIBLE
            binding.buttonRequestConnection.setOnClickListener {
                ConnectionDataActivity.open(this, phone)
            }
        }
    }

    /**
     * The label always shows the formatted month; only the hint colour depends on
     * `isReceiptPeriodValid`, using the forced colour when valid and the alert colour otherwise.
     */
    private fun showPeriod(data: RegistrationData) {
        binding.period.text = DatesHelper.getFormattedMonthWithYear(data.receiptPeriod)
        binding.periodHint.setTextColor(if (data.isReceiptPeriodValid)
            ContextCompat.getColor(
                App.getContext(),
                R.color.on_bkg_additional_forced
            )
        else ContextCompat.getColor(App.getContext(), R.color.alert_main))
    }

    /**
     * Red hint with the generic required-field text.
     */
    private fun showAccountEmpty() {
        setErrorAccount()
        binding.accountHint.text = emptyFieldText
    }

    private fun showAccountError() {
        setErrorAccount()
        binding.accountHint.text = getString(R.string.wrong_account_number)
    }

    private fun showSumEmpty() {
        setErrorSum()
        binding.sumHint.text = emptyFieldText
    }

    /**
     * Red hint with the wrong-sum text, in contrast to `showSumEmpty`.
     */
    private fun showSumError() {
        setErrorSum()
        binding.sumHint.text = getString(R.string.wrong_summ)
    }

    private fun onConnectionRequestActivity() {
        ConnectionRequestActivity.open(this, phone)
    }

    private fun onAddressActivity(account: FoundAccount) {
        // A copy of the progress advances before it is handed to the next screen, so a second
        // emission of showAddress hands on the same step.
        YourAddressActivity.open(this, account, phone, progressRegistration!!.copy().apply { up() })
    }

    /**
     * Only the first map entry is used, and `elementAt(0)` throws IndexOutOfBoundsException on an
     * empty map. Keys and values are iterated separately, so they pair up only if the map keeps
     * one entry order for both.
     */
    private fun onPersonalDataActivity(data: Map<RegistrationData, FoundAccount>) {
        PersonalDataFullActivity.open(this,
            data.keys.elementAt(0),
            data.values.elementAt(0),
            progressRegistration!!.copy().apply { up() }
        )
    }

    companion object {
        private const val REGISTRATION_DATA = "REGISTRATION_DATA"
        private const val PROGRESS = "PROGRESS"
        private const val EXTRA_QR_DATA = "EXTRA_QR_DATA"
        private const val PHONE = "PHONE"

        /**
         * Entry from QR scanning: passes the raw QR text, the phone and the progress.
         */
        @JvmStatic
        fun open(context: Context, qrData: String, phone: String, progress: RegistrationProgress) {
            val intent = Intent(context, RegistrationInfoActivity::class.java)
            intent.putExtra(EXTRA_QR_DATA, qrData)
            intent.putExtra(PHONE, phone)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }

        /**
         * Passes the phone and the progress without QR text, so `qrRawData` becomes empty.
         */
        @JvmStatic
        fun open(context: Context, phone: String, progress: RegistrationProgress) {
            val intent = Intent(context, RegistrationInfoActivity::class.java)
            intent.putExtra(PHONE, phone)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }

        /**
         * Passes ready registration data without a phone, so `phone` is empty here and the
         * connection screens are opened with an empty phone.
         */
        @JvmStatic
        fun open(context: Context, data: RegistrationData, progress: RegistrationProgress) {
            val intent = Intent(context, RegistrationInfoActivity::class.java)
            intent.putExtra(REGISTRATION_DATA, data)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }
    }
}
