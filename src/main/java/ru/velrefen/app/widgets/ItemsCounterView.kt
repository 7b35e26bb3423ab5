/*
 * Keeps an integer count and redraws it after every change. The minus and plus buttons move the
 * count through setCounter, which clamps it and disables a button at its bound. Each count or
 * price change sends the listener the total price and the count. setMinValue and setMaxValue keep
 * minValue at most maxValue, so clamping always has a valid range.
 */
package ru.velrefen.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.velrefen.R

/**
 * Minus / count / plus control for the number of items ordered. The count stays within
 * [minValue, maxValue]; each change reports the total price (count times the item price).
 */
class ItemsCounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val minusButton: View
    private val plusButton: View
    private val valueView: TextView

    /**
     * Defaults give the range 1..99, with the count starting at the minimum.
     */
    private var minValue = 1
    private var maxValue = 99
    private var counterValue = minValue
    /**
     * The total stays 0 until setItemPrice is called.
     */
    private var itemPrice = 0.0
    private var priceChangeListener: ((Float, Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_items_counter, this, true)
        minusButton = findViewById(R.id.counter_minus)
        plusButton = findViewById(R.id.counter_plus)
        valueView = findViewById(R.id.counter_value)
        // Clicks go through setCounter, so the value is clamped even without the disabled state.
        minusButton.setOnClickListener { setCounter(counterValue - 1) }
        plusButton.setOnClickListener { setCounter(counterValue + 1) }
        // Draws the initial count and button states. No listener can be set yet, so nothing is
        // reported.
        updateViews()
    }

    fun setMinValue(value: Int) {
        minValue = value
        // Raising the minimum drags the maximum up with it. coerceIn throws when min > max, so the
        // range must stay ordered.
        if (maxValue < minValue) maxValue = minValue
        // Re-clamps the current count to the new range and notifies. For example, count 5 with
        // setMinValue(10) becomes 10.
        setCounter(counterValue)
    }

    fun setMaxValue(value: Int) {
        maxValue = value
        // Lowering the maximum drags the minimum down. For example, min 1 with setMaxValue(0)
        // leaves the range 0..0.
        if (minValue > maxValue) minValue = maxValue
        setCounter(counterValue)
    }

    fun setItemPrice(price: Double) {
        // Reports the new total at the current count, even if the count did not change.
        itemPrice = price
        notifyPriceChanged()
    }

    /**
     * Setting the listener does not call it; the first report comes with the next count or price
     * change.
     */
    fun setPriceChangeListener(listener: (totalPrice: Float, countValue: Int) -> Unit) {
        priceChangeListener = listener
    }

    fun getCounterValue(): Int = counterValue

    /**
     * Multiplies in Double and then narrows to Float. For example, 3 × 149.9 gives 449.7.
     */
    fun getTotalPrice(): Float = (itemPrice * counterValue).toFloat()

    private fun setCounter(value: Int) {
        // For example, with range 1..99, a value of 0 becomes 1 and 100 becomes 99. The listener
        // is notified even when the clamped value equals the old one.
        counterValue = value.coerceIn(minValue, maxValue)
        updateViews()
        notifyPriceChanged()
    }

    private fun updateViews() {
        valueView.text = counterValue.toString()
        // A button is enabled only while the count can still move in its direction, so both are
        // off when min equals max.
        minusButton.isEnabled = counterValue > minValue
        plusButton.isEnabled = counterValue < maxValue
    }

    private fun notifyPriceChanged() {
        priceChangeListener?.invoke(getTotalPrice(), counterValue)
    }
}
