/*
 * A toggle view that shows a meter type name with a count badge, styled from XML attributes. The
 * constructor inflates the layout into itself, reads the backgrounds, name and count from the
 * styleable, then initViews draws the unselected state and hooks up the tap. Each tap, and
 * performClicked, first runs the stored callback and then flips the selection, swapping the
 * background and text colour. setUnselectedButton clears the selection directly.
 */
package ru.velrefen.app.screens.meters.list

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import ru.velrefen.R

class MeterTypeButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val meterTypeButton: View = inflate(context, R.layout.view_meter_type, this)
    private val viewMeterType: LinearLayout
    private val textCountMeterExpectNewValue: AppCompatTextView
    private val textNameType: AppCompatTextView
    private var onClick: Runnable = Runnable {}
    /**
     * Default selected background; the init block replaces it with the styled drawable when one is
     * given, falling back to this same resource.
     */
    private var backgroundSelected: Drawable? =
        AppCompatResources.getDrawable(context, R.drawable.bkg_meter_type)
    private var backgroundNonSelected: Drawable?
    private var name: String = DEFAULT_NAME
    private var selectedButton = false
    private var countExpectNewValue: Int? = DEFAULT_COUNT_EXPECT_NEW_VALUE

    init {
        viewMeterType = meterTypeButton.findViewById(R.id.viewMeterType)
        textCountMeterExpectNewValue = meterTypeButton.findViewById(R.id.textCountMeterExpectNewValue)
        textNameType = meterTypeButton.findViewById(R.id.textNameType)

        // Indices into the MeterTypeButton styleable attributes
        val array = context.obtainStyledAttributes(attrs, R.styleable.MeterTypeButton)
        // Index 1 is the selected background, 0 the unselected one, 2 the badge count and 3 the
        // name; a missing name becomes the empty default and a missing count becomes 0.
        backgroundSelected = array.getDrawable(1)
            ?: AppCompatResources.getDrawable(context, R.drawable.bkg_meter_type)
        backgroundNonSelected = array.getDrawable(0)
        name = array.getString(3) ?: DEFAULT_NAME
        countExpectNewValue = array.getInteger(2, DEFAULT_COUNT_EXPECT_NEW_VALUE)
        // Recycling hands the attribute array back, so no attribute reads may follow this line.
        array.recycle()

        initViews()
    }

    private fun initViews() {
        viewMeterType.background = backgroundNonSelected
        textCountMeterExpectNewValue.text = countExpectNewValue.toString()
        textNameType.text = name
        textNameType.setTextColor(ContextCompat.getColor(context, R.color.basic_on_bg_secondary))
        // A count of 0 hides the badge with GONE so it takes no layout space; any other count
        // shows it.
        if (countExpectNewValue == null || countExpectNewValue != 0) {
            textCountMeterExpectNewValue.visibility = View.VISIBLE
        } else {
            textCountMeterExpectNewValue.visibility = View.GONE
        }
        setOnClickListener {
            this.onClickAction()
        }
    }

    /**
     * The callback runs before the selection flips, so getSelectedButton called inside it still
     * returns the state from before the tap.
     */
    private fun onClickAction() {
        onClick.run()
        setSelectedButton()
    }

    /**
     * An unselected button becomes selected with the accent text colour, and a tap on a selected
     * one unselects it.
     */
    private fun setSelectedButton() {
        if (!selectedButton) {
            viewMeterType.background = backgroundSelected
            textNameType.setTextColor(ContextCompat.getColor(context, R.color.basic_on_bg_on_accent))
            selectedButton = true
        } else {
            setUnselectedButton()
        }
    }

    /**
     * Resets the look and the flag without running onClick, so callers can clear this button from
     * outside.
     */
    fun setUnselectedButton() {
        viewMeterType.background = backgroundNonSelected
        textNameType.setTextColor(ContextCompat.getColor(context, R.color.basic_on_bg_secondary))
        selectedButton = false
    }

    fun setOnClick(runnable: Runnable) {
        this.onClick = runnable
    }

    /**
     * Only stores the drawable; the view keeps its current background until the next selection
     * change.
     */
    fun setBackgroundSelected(drawable: Int) {
        backgroundSelected = AppCompatResources.getDrawable(context, drawable)
    }

    /**
     * Also takes effect only on the next change, since initViews applied the unselected background
     * only once.
     */
    fun setBackgroundNonSelected(drawable: Int) {
        backgroundNonSelected = AppCompatResources.getDrawable(context, drawable)
    }

    fun setName(name: String) {
        this.name = name
        textNameType.text = name
    }

    /**
     * Same rule as initViews: count 3 shows "3" and count 0 hides the badge.
     */
    fun setCountFreePlace(count: Int) {
        countExpectNewValue = count
        textCountMeterExpectNewValue.text = countExpectNewValue.toString()
        if (count == 0) {
            textCountMeterExpectNewValue.visibility = View.GONE
        } else {
            textCountMeterExpectNewValue.visibility = View.VISIBLE
        }
    }

    fun getText(): String {
        return name
    }

    /**
     * Goes through the same path as a tap, so it runs the callback and toggles; calling it twice
     * leaves the button unselected.
     */
    fun performClicked() {
        onClickAction()
    }

    fun getSelectedButton() = selectedButton

    companion object {
        private const val DEFAULT_NAME = ""
        private const val DEFAULT_COUNT_EXPECT_NEW_VALUE = 0
    }
}
