/*
 * Holds the entered code only in the hidden EditText and mirrors its length onto the cell views
 * through a text watcher. The same watcher fires the completion listener each time the length
 * reaches PIN_LENGTH. The errorShown and clearingAfterError flags together make an error mark
 * survive the clearing in showError. Only the next real edit removes it. Clicking the view or
 * requesting focus on it routes focus to the hidden field.
 */
package ru.velrefen.app.widgets

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.velrefen.R

/**
 * Code entry of [PIN_LENGTH] digits. The digits are typed into a hidden EditText (by the system
 * keyboard or, through [inputConnection], by [NumberKeyboard]); every entered digit fills one
 * cell, and the listener gets the code once all cells are filled.
 */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val hiddenEditText: EditText
    private val cells: List<TextView>
    private var onPinCompleteListener: ((String) -> Unit)? = null
    /**
     * When true, updateCells paints the cells in the alert color.
     */
    private var errorShown = false
    /**
     * True only while showError clears the text, so the watcher can tell that clearing from a user
     * edit.
     */
    private var clearingAfterError = false

    /**
     * Connection to the hidden field, for keyboards drawn by the app itself.
     */
    val inputConnection: InputConnection by lazy {
        // Created on first access, after init has assigned hiddenEditText. The same connection is
        // reused after that.
        hiddenEditText.onCreateInputConnection(EditorInfo())
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pin, this, true)
        hiddenEditText = findViewById(R.id.pin_hidden_edit_text)
        hiddenEditText.inputType = InputType.TYPE_CLASS_NUMBER
        // LengthFilter drops input past PIN_LENGTH, so the length reaches 4 and goes no further.
        hiddenEditText.filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
        val cellsLayout = findViewById<LinearLayout>(R.id.pin_cells)
        // Every child of pin_cells must be a TextView. The number of cells comes from the layout,
        // not from PIN_LENGTH.
        cells = (0 until cellsLayout.childCount).map { cellsLayout.getChildAt(it) as TextView }
        hiddenEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // showError's setText("") runs this watcher synchronously. The guard keeps
                // errorShown true through that call, so the empty cells are painted red. A later
                // edit clears the mark.
                if (!clearingAfterError) {
                    errorShown = false
                }
                updateCells(s.toString())
                // Fires every time the length reaches PIN_LENGTH, including when setText is given
                // a full code.
                if (s.length == PIN_LENGTH) {
                    onPinCompleteListener?.invoke(s.toString())
                }
            }
        })
        // Tapping anywhere on the view focuses the hidden field and asks the system to show the
        // soft keyboard.
        setOnClickListener {
            hiddenEditText.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_IMPLICIT)
        }
        // Draws all cells as empty in the normal color before any input.
        updateCells("")
    }

    fun setOnPinCompleteListener(listener: (String) -> Unit) {
        onPinCompleteListener = listener
    }

    fun setText(text: String?) {
        hiddenEditText.setText(text)
        // Moves the caret to the end, so the next typed digit is appended.
        hiddenEditText.setSelection(hiddenEditText.text.length)
    }

    /**
     * Marks the cells as wrong and empties them; the mark stays until the next digit is typed.
     */
    fun showError() {
        errorShown = true
        // The order matters: the flag is set before the clearing setText and reset after it, so
        // only that clearing keeps the error mark.
        clearingAfterError = true
        hiddenEditText.setText("")
        clearingAfterError = false
        // Repaints the empty cells with the error color right after clearing.
        updateCells("")
    }

    fun showPinError() = showError()

    /**
     * Focusing this view focuses the hidden field, so input from any keyboard lands there.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: android.graphics.Rect?): Boolean =
        hiddenEditText.requestFocus(direction, previouslyFocusedRect)

    private fun updateCells(code: String) {
        // The color is chosen once per call and applied to all cells alike.
        val color = ContextCompat.getColor(context, if (errorShown) R.color.alert_main else R.color.on_bkg_main_basic)
        cells.forEachIndexed { index, cell ->
            cell.text = if (index < code.length) FILLED_CELL else EMPTY_CELL
            cell.setTextColor(color)
        }
    }

    companion object {
        const val PIN_LENGTH = 4
        private const val FILLED_CELL = "●"
        private const val EMPTY_CELL = "○"
    }
}
