/*
 * Builds a borderless, full-width message dialog from a view binding created once per instance.
 * The constructor sets up the window and makes both buttons close the dialog by default. The
 * setters then fill in the title, the message and the buttons, and an action setter replaces its
 * button's default listener.
 */
package ru.velrefen.app.screens.meters

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.StringRes
import ru.velrefen.databinding.DialogMeterBinding

/**
 * Message dialog of the meter screens: a title, a message, a main button with its action and an
 * optional second button. Either button closes the dialog.
 */
class MeterDialog(context: Context) : Dialog(context) {

    private val dialogBinding = DialogMeterBinding.inflate(LayoutInflater.from(context))

    init {
        // The feature must be requested before setContentView, because Android refuses window
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(dialogBinding.root)
        // A transparent window background lets only the layout's own shape show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // These defaults close the dialog even when no action setter is called.
        dialogBinding.buttonPositive.setOnClickListener { dismiss() }
        dialogBinding.buttonNegative.setOnClickListener { dismiss() }
    }

    override fun setTitle(@StringRes titleId: Int) {
        dialogBinding.textTitle.setText(titleId)
    }

    fun setMessage(@StringRes messageId: Int) {
        dialogBinding.textMessage.setText(messageId)
    }

    fun setMessage(message: String) {
        dialogBinding.textMessage.text = message
    }

    fun setPositiveAction(text: String, action: () -> Unit) {
        dialogBinding.buttonPositive.text = text
        // Dismiss runs before the action, so the action runs with the dialog already closing.
        dialogBinding.buttonPositive.setOnClickListener {
            dismiss()
            action()
        }
    }

    fun setNegativeAction(text: String, action: (() -> Unit)? = null) {
        dialogBinding.buttonNegative.text = text
        dialogBinding.buttonNegative.setOnClickListener {
            dismiss()
            // A null action leaves the button only closing the dialog.
            action?.invoke()
        }
    }

    fun hideNegativeButton(hide: Boolean) {
        dialogBinding.buttonNegative.visibility = if (hide) View.GONE else View.VISIBLE
    }
}
