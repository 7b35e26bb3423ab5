/*
 * A vertical, centred linear layout that inflates its own picture and text views. Callers change
 * only the image and the text, through resource ids.
 */
package ru.velrefen.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ru.velrefen.R

/**
 * Placeholder shown instead of an empty list: a picture with a line of text under it.
 */
class EmptyScreenWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val textView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // attachToRoot true adds the layout's views as children of this widget. That is why the
        // lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_empty_screen, this, true)
        // Must run after the inflate. The layout has to contain both ids, or findViewById fails
        // for these non-null properties.
        imageView = findViewById(R.id.empty_screen_image)
        textView = findViewById(R.id.empty_screen_text)
    }

    fun setImage(@DrawableRes imageRes: Int) {
        imageView.setImageResource(imageRes)
    }

    fun setText(@StringRes textRes: Int) {
        textView.setText(textRes)
    }
}
