/*
 * Collects an account number, a payment sum and a receipt period during registration, checks them
 * through RegistrationInfoViewModel, and moves to the full personal-data screen once an account is
 * found. The screen is started through open, which packs RegistrationData and a
 * RegistrationProgress into the intent. onCreate hands the data to the view model, while the
 * progress fills the progress bar and is later passed on to the next screen. Text watchers, the
 * consent checkbox and the month picker push input to the view model, and its observables drive
 * error hints, the period label, the next button and navigation.
 */
package ru.velrefen.app.screens.newregistration.esiaregistration.registrationinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.method.LinkMovementMethod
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
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.full.PersonalDataFullActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityRegistrationInfoEsiaBinding
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.helpers.InputsHelper
import ru.velrefen.modern.helpers.DatesHelper
import ru.velrefen.utils.up

class RegistrationInfoActivity : BaseActivity(), MonthPickerBottomFragment.OnMonthClickListener {

    private lateinit var binding: ActivityRegistrationInfoEsiaBinding
    override val viewModel by viewModels<RegistrationInfoViewModel>()

    /**
     * Read lazily from the intent extra. The safe cast yields null if the extra is not a
     * RegistrationProgress, and both initView and showPersonalData need it to be present.
     */
    private val progressRegistration by lazy { intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The RegistrationData extra goes to the view model on every onCreate, including when the
        // activity is recreated.
        viewModel.initView(intent.getParcelableExtra(REGISTRATION_DATA))
    }

    override fun setContentView() {
        binding = ActivityRegistrationInfoEsiaBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {

        // The bar shows the current step out of max, taken from the progress passed into open.
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max

        binding.btnBack.setOnClickListener { onBackPressed() }
        // The panel stays hidden until showDatePicker expands it, and any change of its state
        // hides the keyboard.
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        binding.slidingLayout.setChangeStateListener { hideKeyboard() }
        binding.period.setOnClickListener { showDatePicker() }

        // The sum field switches between raw and unfiltered input as it gains and loses focus.
        binding.sum.onFocusChangeListener = View.OnFocusChangeListener { _, focus -> sumChangeFocus(focus) }
        initAccountTextChangeListener()
        initSumTextChangedListener()
        binding.nextButton.setOnClickListener { findAccount() }
        binding.licenceMessage.movementMethod = LinkMovementMethod.getInstance()
        // Whenever the box toggles, the consent state is rechecked together with the current
        // account and sum text.
        binding.checkPersonalData.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) viewModel.checkData(binding.account.text.toString(), binding.sum.text.toString(), isChecked) else viewModel.checkData(binding.account.text.toString(), binding.sum.text.toString(), isChecked)
        }
    }

    override fun subscribeToViewModel() {
        viewModel.showRegistrationError.observe(this) { showRegistrationError(it) }
        viewModel.showReceiptPeriod.observe(this) { showReceiptPeriod(it) }
        viewModel.wrongAccountNumber.observe(this) { showWrongAccountNumber() }
        viewModel.wrongSum.observe(this) { showWrongSum() }
        // The next button's enabled state comes only from the view model.
        viewModel.buttonEnabled.observe(this) { binding.nextButton.isEnabled = it }
        viewModel.showPersonalData.observe(this) {
            showPersonalData(it)
        }
    }

    private fun setErrorAccount() {
        binding.accountLayout.setHintTextColor(alertColor)
        binding.accountHint.setTextColor(alertColor)
    }

    private fun setErrorSum() {
        binding.sumLayout.setHintTextColor(alertColor)
        binding.sumHint.setTextColor(alertColor)
    }

    /**
     * On focus gain, the field is refilled with getRawSum of its current text and an input filter
     * built with 6 and 2 is applied. On focus loss, all filters are removed.
     */
    private fun sumChangeFocus(focus: Boolean) {
        if (focus) {
            binding.sum.setText(viewModel.getRawSum(binding.sum.text.toString()))
            binding.sum.filters = arrayOf<InputFilter>(InputsHelper.DecimalDigitsInputFilter(6, 2))
        } else binding.sum.filters = arrayOf()
    }

    private fun initSumTextChangedListener() {
        binding.sum.addTextChangedListener(object : SimpleTextWatcher() {
            // Every edit sends the whole field text to setSum and clears the error hints,
            // including edits made by sumChangeFocus itself.
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.setSum(binding.sum.text.toString())
                resetErrors()
            }
        })
    }

    private fun initAccountTextChangeListener() {
        binding.account.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // Blank text only shows the wrong-account hint and skips setAccount, so the view
                // model keeps the last non-blank account.
                if (binding.account.text.toString().isNotBlank()) {
                    resetErrors()
                    viewModel.setAccount(text.toString())
                    viewModel.checkData(binding.account.text.toString(), binding.sum.text.toString(), binding.checkPersonalData.isChecked)
                } else showWrongAccountNumber()
            }
        })
    }

    private fun findAccount() {
        val sum = binding.sum.text.toString()
        val account = binding.account.text.toString()
        viewModel.setAccount(account)
        viewModel.setSum(sum)
        // Both values are stored first. A blank sum, a sum starting with a dot such as ".5", or a
        // blank account goes to checkData so errors surface. Input such as account "123" with sum
        // "100" calls findAccount.
        if (sum.isBlank() || sum[0] == '.' || account.isBlank()) viewModel.checkData(account, sum, binding.checkPersonalData.isChecked) else viewModel.findAccount()
    }

    private fun showRegistrationError(errorText: String) {
        binding.groupError.visibility = View.VISIBLE
        binding.errorText.setText(errorText)
        // Scrolling to the top keeps the error group in view.
        binding.scrollView.scrollTo(0, 0)
    }

    private fun showReceiptPeriod(data: RegistrationData) {
        // The hint colour marks whether the view model judged the chosen period valid.
        binding.period.text = DatesHelper.getFormattedMonthWithYear(data.receiptPeriod)
        binding.periodHint.setTextColor(
                if (data.isReceiptPeriodValid) ContextCompat.getColor(App.getContext(), R.color.on_bkg_additional_forced)
                else ContextCompat.getColor(App.getContext(), R.color.alert_main))
    }

    private fun showWrongAccountNumber() {
        setErrorAccount()
        binding.accountHint.text = getString(R.string.wrong_account_number)
    }

    private fun showWrongSum() {
        setErrorSum()
        binding.sumHint.text = getString(R.string.wrong_summ)
    }

    /**
     * The earliest month offered is three months before today, so in May the picker starts at
     * February. commitNow runs the transaction synchronously, which lets the findViewById calls
     * for drag_panel and scroll below find the fragment's views.
     */
    fun showDatePicker() {
        val monthPickerBottomFragment = MonthPickerBottomFragment()
        val minDate = Calendar.getInstance()
        minDate.add(Calendar.MONTH, -3)
        monthPickerBottomFragment.setMinDate(minDate.time)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.sliding_parent, monthPickerBottomFragment)
        transaction.commitNow()
        binding.slidingLayout.isEnabled = true
        binding.slidingLayout.setDragView(findViewById(R.id.drag_panel))
        binding.slidingLayout.setScrollableView(findViewById(R.id.scroll))
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /**
     * Callback from MonthPickerBottomFragment. The view model stores the picked date, which is
     * expected to come back through showReceiptPeriod.
     */
    override fun onMonthClicked(date: Date) {
        viewModel.setReceiptPeriod(date)
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        resetErrors()
    }

    /**
     * Restores the default hint texts and colours that the error setters replace.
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
     * Only the first entry of the map is used, and an empty map makes elementAt throw.
     */
    private fun showPersonalData(data: Map<RegistrationData, FoundAccount>) {
        // A copy of the progress is advanced before being handed to the next screen.
        PersonalDataFullActivity.open(this, data.keys.elementAt(0), data.values.elementAt(0), progressRegistration!!.copy().apply { up() })
    }

    companion object {
        private const val REGISTRATION_DATA = "REGISTRATION_DATA"
        private const val PROGRESS = "PROGRESS"

        /**
         * The only way to start this screen with both extras that onCreate and initView read.
         */
        @JvmStatic
        fun open(context: Context, data: RegistrationData, progress: RegistrationProgress) {
            val intent: Intent = Intent(context, RegistrationInfoActivity::class.java).apply {
                putExtra(REGISTRATION_DATA, data)
                putExtra(PROGRESS, progress)
            }
            context.startActivity(intent)
        }
    }

}
