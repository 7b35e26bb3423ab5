/*
 * Hosts the confirmation-code screen and keeps a single controller across activity recreation. On
 * destroy it parks the controller in a StateSaver under TAG, and on create it takes the controller
 * back. It binds the PIN view, the resend button and a yes/no dialog to that controller.
 * Subclasses replace the toolbar title, header texts and controller class through the open hooks.
 * The base screen opens the main screen on success. RegistrationData must arrive in the launching
 * Intent.
 */
package ru.velrefen.app.screens.login.confirm_code

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale
import kotlin.jvm.JvmStatic
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity
import ru.velrefen.app.screens._base.ui.StateSaver
import ru.velrefen.app.screens._base.ui.dialog.YesNoDialog
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.widgets.PinView
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

open class ConfirmCodeActivity : AppActivity(), ConfirmCodeViewOperations, YesNoDialog.DialogOkListener {

    private lateinit var stateSaver: StateSaver<ConfirmCodeControllerOperations<ConfirmCodeViewOperations>>
    private var controller: ConfirmCodeControllerOperations<ConfirmCodeViewOperations>? = null

    override fun getLayoutId(): Int = R.layout.activity_confirm_code

    override fun showBackButton(): Boolean = true

    /**
     * Read from the Intent on every access rather than cached. It throws when the extra is absent,
     * so every launcher must put it under EXTRA_REGISTRATION_DATA.
     */
    protected val registrationData: RegistrationData
        protected get() {
            val registrationData = intent.getParcelableExtra<RegistrationData>(EXTRA_REGISTRATION_DATA)
            if (registrationData != null) {
                return registrationData
            }
            throw IllegalArgumentException("ConfirmCodeActivity.EXTRA_REGISTRATION_DATA not found")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are bound before the controller exists, so the listeners look the controller up
        // only when they fire.
        bindViews()
        setToolbarTitle(getToolbarTitle())
        stateSaver = StateSaver<ConfirmCodeControllerOperations<ConfirmCodeViewOperations>>(supportFragmentManager)

        // A new activity instance always starts with null here. It first reuses a controller
        // parked by a previous instance's onDestroy, and only otherwise builds one through
        // getScreenController.
        if (controller == null) {
            controller = stateSaver[TAG] as ConfirmCodeControllerOperations<ConfirmCodeViewOperations>?
            if (controller == null) {
                controller = getScreenController()
            }
        }
        // The flag is true when the activity is being recreated from saved state, letting the
        // controller tell a restore from a first open.
        controller!!.onTakeView(this, savedInstanceState != null)
    }

    protected open fun getScreenController(): ConfirmCodeControllerOperations<ConfirmCodeViewOperations> =
     CoroutineConfirmCodeController(registrationData)

    protected open fun bindViews() {
        val headerText = findViewById<TextView>(R.id.header)
        // The header starts with the SMS text; changeConfirmTypeText swaps it when the controller
        // reports another type.
        headerText.setText(getHeaderText(CodeConfirmationType.SMS))

        // Only a completed PIN is sent, as the whole code string.
        findViewById<PinView>(R.id.pin_password).setOnPinCompleteListener { s -> controller?.setPassword(s) }

        val repeatButton: AppCompatTextView = findViewById(R.id.repeat_button)
        repeatButton.setOnClickListener {
            controller!!.getConfirmationCodeAgain()
        }

        focusToPassword()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is parked for the next instance and then dropped, so this destroyed
        // activity keeps no reference to it.
        stateSaver.put(TAG, controller)
        controller = null
    }

    override fun showPassword(password: String) {
        val pinView = findViewById<PinView>(R.id.pin_password)
        pinView.setText(password)
        focusToPassword()
    }

    override fun closeWithSuccess() {
        MainActivity.open(this)
    }

    override fun showResentCodeQuestion(errorCode: Int) {
        // The error code is put into the try_again text with Locale.US, so its digits are
        // formatted the same on every device locale.
        val resentCodeMessageFormat = String.format(Locale.US, App.getContext().getString(R.string.try_again), errorCode)
        // The request code lets onOkClicked tell that the answer belongs to this question.
        showYesNoDialog(resentCodeMessageFormat, App.getContext().getString(R.string.yes), App.getContext().getString(R.string.no), REQUEST_RESENT_CODE)
    }

    override fun showCodeIncorrect() {
        App.showToast(App.getContext().getString(R.string.wrong_code))
        findViewById<PinView>(R.id.pin_password).showError()
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 500 ms along with the toast and the PIN error state.
        vibrator.vibrate(500)
    }

    override fun onOkClicked(requestCode: Int) {
        // Only the resend question is handled; any other request code is ignored.
        if (requestCode == REQUEST_RESENT_CODE) {
            controller?.getConfirmationCodeAgain()
        }
    }

    protected open fun getToolbarTitle(): String = getString(R.string.login)

    /**
     * Maps each confirmation type to a string resource id; the when covers both types, so it needs
     * no else branch.
     */
    protected open fun getHeaderText(confirmType: CodeConfirmationType) = when (confirmType) {
        CodeConfirmationType.SMS -> R.string.password_auth_confirm_code_sms
        CodeConfirmationType.FLASH_CALL -> R.string.password_auth_confirm_code_phone
    }

    override fun changeConfirmTypeText(confirmType: CodeConfirmationType) {
        val headerText = findViewById<TextView>(R.id.header)
        headerText.text = resources.getString(getHeaderText(confirmType))
        findViewById<TextView>(R.id.header).visibility = View.VISIBLE
    }

    private fun focusToPassword() {
        val pinView = findViewById<PinView>(R.id.pin_password)
        pinView.requestFocus()
    }

    companion object {
        /**
         * Always the base class name, so every subclass parks and restores its controller under
         * the same key.
         */
        private val TAG = ConfirmCodeActivity::class.java.name
        const val EXTRA_REGISTRATION_DATA = "ConfirmCodeActivity.EXTRA_REGISTRATION_DATA"
        private const val REQUEST_RESENT_CODE = 1210

        @JvmStatic
        fun open(context: Context, registrationData: RegistrationData) {
            val intent = Intent(context, ConfirmCodeActivity::class.java)
            intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData)
            context.startActivity(intent)
        }
    }
}
