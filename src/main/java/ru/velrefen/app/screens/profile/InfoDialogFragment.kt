/*
 * Shows a small informational dialog with an optional title, an optional description and one
 * button that closes it. getInstance stores the three inputs in the fragment's arguments bundle.
 * Lazy properties read them back on first use, and onCreateDialog inflates dialog_info, fills its
 * views and builds the AlertDialog. onStart then widens the dialog window to a fixed share of the
 * screen width.
 */
package ru.velrefen.app.screens.profile

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import kotlin.LazyThreadSafetyMode
import ru.velrefen.R

class InfoDialogFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun getInstance(
            title: String? = null,
            description: String? = null,
            okButtonStringRes: Int = R.string.ok
        ): InfoDialogFragment {
            // The values go into arguments rather than fields because the framework restores the
            // arguments bundle when it recreates the fragment.
            return InfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_DESCRIPTION, description)
                    putInt(ARG_OK_BUTTON_STRING_RES, okButtonStringRes)
                }
            }
        }

        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_OK_BUTTON_STRING_RES = "ok_button_string_res"
    }

    /**
     * Each of these reads throws IllegalStateException when the fragment has no arguments. NONE
     * locking suffices because they are read only from lifecycle callbacks on the main thread.
     */
    private val title by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getString(ARG_TITLE)
    }
    private val description by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getString(ARG_DESCRIPTION)
    }
    /**
     * getInstance always stores this key, with R.string.ok as the default. A missing key would
     * read as 0.
     */
    private val okButtonStringRes by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(ARG_OK_BUTTON_STRING_RES)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .let {
                val dialogView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.dialog_info, null, false)
                dialogView.findViewById<TextView>(R.id.title).run {
                    text = title
                    // Null and empty strings both hide the view, so no blank row is left in the
                    // layout.
                    isVisible = !title.isNullOrEmpty()
                }
                dialogView.findViewById<TextView>(R.id.description).run {
                    text = description
                    isVisible = !description.isNullOrEmpty()
                }
                dialogView.findViewById<Button>(R.id.okButton).run {
                    // The id is resolved here, so an id that is not a string resource throws at
                    // dialog creation.
                    text = getString(okButtonStringRes)
                    setOnClickListener { dismiss() }
                }

                it.setView(dialogView).create().apply {
                    window?.run {
                        requestFeature(Window.FEATURE_NO_TITLE)
                        // With a transparent window background, only the inflated layout's own
                        // background is drawn.
                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
                    show()
                }
            }

    override fun onStart() {
        super.onStart()
        // The width is 80% of the screen, so a 1080 px wide display gives (1080 * 0.80).toInt() =
        // 864 px. The height follows the content.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.80).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }
}
