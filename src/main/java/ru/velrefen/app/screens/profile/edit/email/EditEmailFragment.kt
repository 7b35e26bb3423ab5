/*
 * Hosts the email edit form and implements EditEmailViewOperations for an EditEmailController
 * built from the User in its arguments. Text edits and action clicks go to the controller, while
 * cancel goes to a parent that implements OnSlidingLayoutListener. The controller calls back to
 * toggle the field error and action button, to show the info dialog, and to pass the changed user
 * to a parent that implements OnUserDataChangedListener. The controller is created once in
 * onCreateViewCustom, attached in onViewCreated, and dropped when the fragment detaches or is
 * destroyed.
 */
package ru.velrefen.app.screens.profile.edit.email

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.app.screens.profile.InfoDialogFragment
import ru.velrefen.app.screens.profile.OnSlidingLayoutListener
import ru.velrefen.app.screens.profile.edit.OnUserDataChangedListener
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.domain.models.user.User

class EditEmailFragment : AppFragment(), EditEmailViewOperations {

    private var controller: EditEmailController<EditEmailViewOperations>? = null

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
        // The controller is kept across view recreation while this instance lives. The User
        // argument must be present, because the !! throws otherwise.
        if (controller == null) {
            val userInfo = arguments?.getParcelable<User>(ARGS_USER)!!
            controller = EditEmailController(userInfo)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller is attached before the text watcher is added, so the setText from
        // showEmail during onTakeView does not go through setEmail.
        controller?.onTakeView(this, savedInstanceState != null)
        val inputEmail = requireView().findViewById<View>(R.id.emailEnter) as EditText
        inputEmail.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                controller?.setEmail(s.toString())
            }
        })
        requireView().findViewById<View>(R.id.clearButton).setOnClickListener {
            // Clearing fires afterTextChanged with an empty string, which blanks the email and
            // disables the action button.
            inputEmail.text.clear()
        }
        requireView().findViewById<View>(R.id.cancelButton).setOnClickListener {
            justCloseScreen()
        }
        requireView().findViewById<Button>(R.id.actionButton).setOnClickListener {
            controller?.actionButtonClicked()
        }
    }

    override fun hideEmailFieldError() {
        requireView().findViewById<Button>(R.id.actionButton).isEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).isErrorEnabled = false
    }

    override fun showEmailFieldErrorEmpty() {
        requireView().findViewById<Button>(R.id.actionButton).isEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).isErrorEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).error = getString(R.string.edit_email_error_empty)
    }

    /**
     * Leaves the action button's enabled state unchanged, unlike the empty case.
     */
    override fun showEmailFieldErrorNotValid() {
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).isErrorEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).error = getString(R.string.edit_email_error_not_valid)
    }

    override fun showEmail(email: String?) {
        // A null email is shown as a dash.
        requireView().findViewById<EditText>(R.id.emailEnter).setText(email ?: "-")
    }

    override fun closeScreenWithSuccess(user: User) {
        // Nothing happens if the parent does not implement the listener, and this fragment is not
        // removed here.
        if (parentFragment is OnUserDataChangedListener) {
            (parentFragment as OnUserDataChangedListener).onUserChanged(user)
        }
    }

    override fun showInfoDialog() {
        InfoDialogFragment
            .getInstance(
                getString(R.string.edit_email_dialog_title),
                getString(R.string.edit_email_dialog_description), R.string.button_understand
            )
            .show(requireActivity().supportFragmentManager, "info_dialog")
    }

    private fun justCloseScreen() {
        if (parentFragment is OnSlidingLayoutListener) {
            (parentFragment as OnSlidingLayoutListener).hideLayout()
        }
    }

    override fun getLayoutId() = R.layout.widget_bottom_edit_email

    /**
     * Отсоединение вью производится в обоих методах [onDetach] и [onDestroy]
     */
    override fun onDetach() {
        detachViewInController()
        super.onDetach()
    }

    override fun onDestroy() {
        detachViewInController()
        super.onDestroy()
    }

    /**
     * Nulling the controller makes the later of the onDetach and onDestroy calls do nothing.
     */
    private fun detachViewInController() {
        controller?.onLossView()
        controller = null
    }

    override fun clearStackBeforeOpen() = false

    companion object {
        const val ARGS_USER = "ARGS_USER"
        @JvmStatic
        fun getInstance(user: User): EditEmailFragment {
            val fragment = EditEmailFragment()

            val args = Bundle()
            // The User is stored as a Parcelable and read back in onCreateViewCustom.
            args.putParcelable(ARGS_USER, user)
            fragment.arguments = args
            return fragment
        }
    }
}
