/*
 * setResources must come before setCount, because setCount inflates itemLayout once per dot and
 * setSelectedPosition paints the dots with the two drawables. The selected index is kept so that a
 * new count can select it again.
 */
package ru.velrefen.app.screens.newregistration.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

/**
 * Row of dots under a slider: one dot per page, the current page's dot drawn checked.
 */
class SliderIndicatorsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @LayoutRes
    private var itemLayout: Int = 0

    @DrawableRes
    private var checkedDrawable: Int = 0

    @DrawableRes
    private var uncheckedDrawable: Int = 0

    private var selected = 0

    init {
        orientation = HORIZONTAL
    }

    /**
     * The layout of one dot (an ImageView) and its two pictures.
     */
    fun setResources(@LayoutRes itemLayout: Int, @DrawableRes checked: Int, @DrawableRes unchecked: Int) {
        this.itemLayout = itemLayout
        this.checkedDrawable = checked
        this.uncheckedDrawable = unchecked
    }

    fun setCount(count: Int) {
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        repeat(count) {
            addView(inflater.inflate(itemLayout, this, false))
        }
        // The kept index is clamped into the new range: with selected 4 and count 3 it becomes 2,
        // and a count of 0 gives 0.
        setSelectedPosition(selected.coerceAtMost(count - 1).coerceAtLeast(0))
    }

    fun setSelectedPosition(position: Int) {
        selected = position
        for (i in 0 until childCount) {
            (getChildAt(i) as? ImageView)?.setImageResource(if (i == position) checkedDrawable else uncheckedDrawable)
        }
    }
}
