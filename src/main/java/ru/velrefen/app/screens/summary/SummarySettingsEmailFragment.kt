/*
 * Lets the user choose whether summaries for a PersonalAccount arrive by mail or by email, and
 * enter the email address. The fragment only shows state and forwards input. Input goes into a
 * SummarySettingsEmailController through its newEmail and receiveByMail properties and
 * onSaveClicked. The controller drives the screen back through the
 * SummarySettingsEmailViewOperations methods. The controller is built from the fragment arguments,
 * handed the view in onViewCreated, and told when the view or the fragment goes away.
 */
package ru.velrefen.app.screens.summary

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.app.screens.profile.InfoDialogFragment
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.domain.models.PersonalAccount

class SummarySettingsEmailFragment : AppFragment(), SummarySettingsEmailViewOperations {

    /**
     * Implemented by a parent fragment that must refresh its data after this screen finishes;
     * closeScreen is the only caller shown.
     */
    interface OnUpdateDataScreen {
        fun updateDataScreen()
    }

    /**
     * Created on the first view creation and set to null in detachViewInController. A later
     * onCreateViewCustom then builds a fresh one from the arguments.
     */
    private var controller: SummarySettingsEmailController<SummarySettingsEmailViewOperations>? = null

    override fun getLayoutId(): Int = R.layout.widget_bottom_summary_settings

    override fun clearStackBeforeOpen(): Boolean = false

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
        if (controller == null) {
            // The account must have been put in the arguments by getInstance; the !! below throws
            // if it is absent.
            val personalAccount = arguments?.getParcelable<PersonalAccount>(ARGS_PERSONAL_ACCOUNT)
            controller = SummarySettingsEmailController<SummarySettingsEmailViewOperations>(personalAccount!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every edit is copied into the controller, including text set by setInitialState or
        // fillEmail.
        requireView().findViewById<EditText>(R.id.emailEnter).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                controller?.newEmail = s.toString()
            }
        })

        // Choosing mail hides the disclaimer and the address field, and choosing email shows them.
        // Checking a button from code fires this listener too.
        requireView().findViewById<RadioGroup>(R.id.group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.byMail -> {
                    requireView().findViewById<TextView>(R.id.disclaimer).visibility = View.GONE
                    requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).visibility = View.GONE
                    controller?.receiveByMail = true
                }

                R.id.byEmail -> {
                    requireView().findViewById<TextView>(R.id.disclaimer).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).visibility = View.VISIBLE
                    controller?.receiveByMail = false
                }
            }
        }

        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener { controller?.onSaveClicked() }

        // The listeners are attached before this call, so any state the controller pushes back
        // during it flows through them into the controller. The flag tells the controller whether
        // the view is being restored from saved state.
        controller?.onTakeView(this, savedInstanceState != null)
    }

    /**
     * A null email selects delivery by mail. Otherwise email is selected and the address is filled
     * in. Both paths pass through the radio and text listeners, which update the controller.
     */
    override fun setInitialState(email: String?) {
        if (email == null) {
            requireView().findViewById<RadioGroup>(R.id.group).check(R.id.byMail)

        } else {
            requireView().findViewById<RadioGroup>(R.id.group).check(R.id.byEmail)
            requireView().findViewById<EditText>(R.id.emailEnter).setText(email)
        }
    }

    override fun hideEmailFieldError() {
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).setErrorEnabled(false)
    }

    override fun showEmailFieldErrorEmpty() {
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).setErrorEnabled(true)
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).setError(getString(R.string.edit_email_error_empty))
    }

    override fun showEmailFieldErrorNotValid() {
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).setErrorEnabled(true)
        requireView().findViewById<TextInputLayout>(R.id.emailEnterLayout).setError(getString(R.string.edit_email_error_not_valid))
    }

    override fun fillEmail(email: String) {
        requireView().findViewById<EditText>(R.id.emailEnter).setText(email)
    }

    /**
     * Does not remove this fragment. It only asks a parent that implements OnUpdateDataScreen to
     * refresh, and does nothing otherwise.
     */
    override fun closeScreen() {
        if (parentFragment != null && parentFragment is OnUpdateDataScreen) {
            (parentFragment as OnUpdateDataScreen).updateDataScreen()
        }
    }

    override fun showInfoDialog() {
        InfoDialogFragment
            .getInstance(getString(R.string.edit_email_dialog_title), getString(R.string.edit_email_dialog_description), R.string.button_understand)
            .show(requireActivity().supportFragmentManager, "info_dialog")
    }

    /**
     * Tells the controller the view is gone but keeps the controller, so a recreated view reuses
     * it and its state.
     */
    override fun onDestroyView() {
        controller?.onLossView()
        super.onDestroyView()
    }

    override fun onDetach() {
        detachViewInController()
        super.onDetach()
    }

    override fun onDestroy() {
        detachViewInController()
        super.onDestroy()
    }

    /**
     * Called from both onDetach and onDestroy; after the first call the controller is null, so the
     * second call does nothing.
     */
    private fun detachViewInController() {
        controller?.onLossView()
        controller = null
    }

    companion object {

        private const val ARGS_PERSONAL_ACCOUNT = "ARGS_PERSONAL_ACCOUNT"

        /**
         * Stores the account under the key that onCreateViewCustom reads.
         */
        @JvmStatic
        fun getInstance(personalAccount: PersonalAccount): SummarySettingsEmailFragment =
            SummarySettingsEmailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_PERSONAL_ACCOUNT, personalAccount)
                }
            }

    }

}
