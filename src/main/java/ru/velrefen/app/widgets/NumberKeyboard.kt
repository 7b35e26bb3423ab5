/*
 * A digit keypad view that types into whatever InputConnection it was given. Construction inflates
 * the key layout into this view, attaches one shared click listener to every view the layout's
 * group references, and fills a map from key view id to digit text. Clicks do nothing until
 * setInputConnection supplies a target; after that, digit keys commit their text and the backspace
 * key edits around the cursor.
 */
package ru.velrefen.app.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputConnection
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import ru.velrefen.R

class NumberKeyboard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var inputConnection: InputConnection? = null
    /**
     * Maps each digit key's view id to the string it commits; keyBksp has no entry because onClick
     * handles it in its own branch.
     */
    private val keyValues = SparseArray<String>()

    init {
        init(context)
    }

    private fun init(context: Context) {
        // attachToRoot is true, so the keys become children of this layout and the lookups below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.keyboard_number, this, true)
        val keyboardGroup = findViewById<Group>(R.id.group)
        keyboardGroup.addOnClickListener(this)
        keyValues.put(R.id.key1, resources.getString(R.string.number_1))
        keyValues.put(R.id.key2, resources.getString(R.string.number_2))
        keyValues.put(R.id.key3, resources.getString(R.string.number_3))
        keyValues.put(R.id.key4, resources.getString(R.string.number_4))
        keyValues.put(R.id.key5, resources.getString(R.string.number_5))
        keyValues.put(R.id.key6, resources.getString(R.string.number_6))
        keyValues.put(R.id.key7, resources.getString(R.string.number_7))
        keyValues.put(R.id.key8, resources.getString(R.string.number_8))
        keyValues.put(R.id.key9, resources.getString(R.string.number_9))
        keyValues.put(R.id.key0, resources.getString(R.string.number_0))
    }

    fun setInputConnection(ic: InputConnection) {
        inputConnection = ic
    }

    override fun onClick(v: View?) {
        if (inputConnection == null) {
            return
        }
        when (v?.id) {
            // Backspace removes the selection, or the character before the cursor
            R.id.keyBksp -> inputConnection!!.let {
                if (TextUtils.isEmpty(it.getSelectedText(0))) {
                    inputConnection!!.deleteSurroundingText(1, 0)
                } else {
                    inputConnection!!.commitText("", 1)
                }
            }
            else -> inputConnection!!.commitText(keyValues[v!!.id], 1)
        }
    }

    fun Group.addOnClickListener(listener: OnClickListener) {
        for (id in referencedIds) {
            rootView.findViewById<View>(id).setOnClickListener(listener)
        }
    }
}
