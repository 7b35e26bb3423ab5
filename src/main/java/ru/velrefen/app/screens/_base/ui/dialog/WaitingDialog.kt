/*
 * Shows a progress dialog that the user cannot cancel, and finds it through one fixed tag so that
 * the two static helpers act on the same dialog. show adds a new instance only when nothing is
 * registered under the tag. dismiss looks up that same instance and closes it. Both helpers drop
 * any IllegalStateException, so a call the FragmentManager refuses does nothing. onCreateView
 * removes the window title and makes the window background transparent before it inflates the
 * layout.
 */
package ru.velrefen.app.screens._base.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlin.jvm.JvmStatic
import ru.velrefen.R

class WaitingDialog : DialogFragment() {

    companion object {
        /**
         * The tag is the fully qualified class name, and it is the only link between show and
         * dismiss.
         */
        private val TAG: String = WaitingDialog::class.java.name

        private fun getInstance(): DialogFragment {
            return WaitingDialog()
        }

        @JvmStatic
        fun show(fragmentManager: FragmentManager) {
            // The lookup keeps a second show call from stacking another dialog while one is still
            // registered.
            val fragment = fragmentManager.findFragmentByTag(TAG)
            if (fragment == null) {
                try {
                    getInstance().show(fragmentManager, TAG)
                } catch (e: IllegalStateException) {
                }
            }
        }

        @JvmStatic
        fun dismiss(fragmentManager: FragmentManager) {
            val fragment = fragmentManager.findFragmentByTag(TAG)
            if (fragment != null) {
                try {
                    (fragment as WaitingDialog).dismiss()
                } catch (e: IllegalStateException) {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window features must be requested before content is added to the window, so this runs
        // before the layout below is returned.
        dialog?.window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Back presses and outside taps are ignored, so the dialog closes only through a dismiss
        // call.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }
}
