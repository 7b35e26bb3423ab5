/*
 * Screen for entering a personal account number, a sum and a receipt month, with the next button
 * enabled only once all three are valid. Text watchers and the month picker push each value into a
 * controller as it changes. The controller answers through AddPersonalAccountViewOperations: it
 * shows the chosen month, closes the screen on success or shows an error. The controller is stored
 * in a StateSaver under TAG in onDestroy and looked up again in onCreate, so the same instance is
 * picked up after the activity is recreated.
 */
package ru.velrefen.app.screens.addpersonalaccount

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.Calendar
import java.util.Date

import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity
import ru.velrefen.app.screens._base.ui.StateSaver
import ru.velrefen.app.screens.bottom_month_picker.MonthPickerBottomFragment
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityAddPersonalAccountBinding
import ru.velrefen.helpers.InputsHelper
import ru.velrefen.modern.helpers.DatesHelper

class AddPersonalAccountActivity : AppActivity(), AddPersonalAccountViewOperations, MonthPickerBottomFragment.OnMonthClickListener {
    /**
     * Keeps the inflated binding for later use; until it is set, every safe call on binding in
     * this class does nothing.
     */
    override fun getLayoutView(): View {
        val binding = ActivityAddPersonalAccountBinding.inflate(layoutInflater)
        this.binding = binding
        return binding.root
    }

    val TAG = AddPersonalAccountActivity::class.java.name

    private  var binding: ActivityAddPersonalAccountBinding? = null
    private var controller: AddPersonalAccountControllerOperations<AddPersonalAccountViewOperations>? = null
    private lateinit var stateSaver: StateSaver<AddPersonalAccountControllerOperations<AddPersonalAccountViewOperations>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(toolbarTitle)
        bindViews()
        stateSaver = StateSaver<AddPersonalAccountControllerOperations<AddPersonalAccountViewOperations>>(supportFragmentManager)
        // Reuses a controller stored by onDestroy under TAG if there is one, otherwise creates a
        // new one; onTakeView is told whether the activity is being restored from saved state.
        if (controller == null) {
            controller = stateSaver[TAG] as AddPersonalAccountControllerOperations<AddPersonalAccountViewOperations>?
            if (controller == null) controller = AddPersonalAccountController<AddPersonalAccountViewOperations>()
        }
        controller?.onTakeView(this, savedInstanceState != null)
    }

    val toolbarTitle: String
        get() = getString(R.string.registration)

    private fun bindViews() {
        binding?.period?.setOnClickListener{ showDatePicker() }
        binding?.slidingLayout?.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)
        binding?.slidingLayout?.setChangeStateListener{ InputsHelper.hideKeyboard(this@AddPersonalAccountActivity) }
        binding?.statusParent?.visibility = View.GONE
        binding?.account?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                controller?.setAccount(charSequence.toString())
                setButtonEnabled()
            }
        })
        // Gaining focus rewrites the field with rawSum, so "1 234,5" becomes "1234.5"; losing
        // focus clears all input filters on the field.
        binding?.sum?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding?.sum?.setText(rawSum)
            } else {
                binding?.sum?.filters = arrayOf()
            }
        }
        binding?.sum?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // While no controller is set, neither the sum nor the button state is updated;
                // text that does not parse as a Double, such as "12,5", leaves the controller's
                // previous sum in place.
                if (controller != null) {
                    if (charSequence.toString().isNotEmpty()) {
                        val sum = charSequence.toString().toDoubleOrNull()
                        if (sum != null) controller?.setSum(sum)
                    }
                    setButtonEnabled()
                }
            }
        })
        setButtonEnabled()
        binding?.nextButton?.setOnClickListener{ controller?.nextClicked() }
    }

    // Normalizes the decimal separator and keeps only digits and dots
    private val rawSum: String
        get() {
            val text = binding?.sum?.text
            return text.toString().replace(",".toRegex(), ".").replace("[^\\d.]".toRegex(), "")
        }

    override fun successAddedPersonalAccount() {
        setResult(RESULT_OK)
        finish()
    }

    override fun showReceiptPeriod(receiptPeriod: Date) {
        binding?.period?.setText(DatesHelper.getFormattedMonthWithYear(receiptPeriod))
    }

    fun showDatePicker() {
        val fragment = MonthPickerBottomFragment()
        val calendar = Calendar.getInstance()
        // The picker's earliest month is three months before now, so a picker opened in May starts
        // at February.
        calendar.add(Calendar.MONTH, -3)
        fragment.setMinDate(calendar.time)
        setupSlidingLayout(fragment)
    }

    /**
     * commitNow attaches the fragment synchronously, before the panel's views are looked up by id
     * and the panel is expanded.
     */
    private fun setupSlidingLayout(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.sliding_parent, fragment)
        transaction.commitNow()
        binding?.slidingLayout?.isEnabled = true
        val dragView = findViewById<View>(R.id.drag_panel)
        binding?.slidingLayout?.setDragView(dragView)
        binding?.slidingLayout?.setScrollableView(findViewById(R.id.scroll))
        binding?.slidingLayout?.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
    }

    /**
     * The controller stores the month and sends it back through showReceiptPeriod; then the panel
     * is hidden and the button state is checked again.
     */
    override fun onMonthClicked(date: Date) {
        controller?.setReceiptPeriod(date)
        binding?.slidingLayout?.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)
        setButtonEnabled()
    }

    /**
     * All three fields must be non-empty and the sum text must parse as a Double, so "12.5" passes
     * while "12,5" or an empty field does not.
     */
    private fun isValidFields(): Boolean {
        val period = binding?.period?.text
        val account = binding?.account?.text
        val sum = binding?.sum?.text
        return !period.isNullOrEmpty() && !account.isNullOrEmpty() && sum?.toString()?.toDoubleOrNull() != null
    }

    fun setButtonEnabled() {
        binding?.nextButton?.isEnabled = isValidFields()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stores the controller for the next onCreate, then drops this activity's reference to it.
        stateSaver.put(TAG, controller)
        controller = null
    }

    override fun getLayoutId(): Int = R.layout.activity_add_personal_account
}
