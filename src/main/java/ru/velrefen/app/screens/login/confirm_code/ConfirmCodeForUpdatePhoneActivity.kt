/*
 * Reuses the confirmation-code screen to confirm a phone number change. It swaps the header texts,
 * toolbar title and controller, and shows a cancel button that closes the screen. On success it
 * returns RESULT_OK to the caller instead of opening the main screen. getIntent only builds the
 * Intent, so the caller decides how to start it.
 */
package ru.velrefen.app.screens.login.confirm_code

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ru.velrefen.R
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

class ConfirmCodeForUpdatePhoneActivity : ConfirmCodeActivity() {

    override fun getHeaderText(confirmType: CodeConfirmationType) = when (confirmType) {
        CodeConfirmationType.SMS -> R.string.update_phone_confirm_code_sms
        CodeConfirmationType.FLASH_CALL -> R.string.update_phone_confirm_code_phone
    }

    override fun getToolbarTitle(): String = getString(R.string.confirm_phone_for_update_phone_toolbar)

    override fun getScreenController(): ConfirmCodeControllerOperations<ConfirmCodeViewOperations> =
            CoroutineConfirmCodeForUpdatePhoneController(registrationData)

    override fun bindViews() {
        // Base binding runs first, so the header, PIN listener, resend button and focus are set up
        // before the cancel button is added.
        super.bindViews()

        with(findViewById<AppCompatTextView>(R.id.cancel_button)) {
            visibility = View.VISIBLE
        }

        findViewById<AppCompatTextView>(R.id.cancel_button).setOnClickListener {
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen.
            hideKeyboard()
            finish()
        }
    }

    override fun closeWithSuccess() {
        // The caller learns of success only through RESULT_OK; cancelling finishes without setting
        // a result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        fun getIntent(context: Context, registrationData: RegistrationData): Intent =
                Intent(context, ConfirmCodeForUpdatePhoneActivity::class.java)
                        .putExtra(EXTRA_REGISTRATION_DATA, registrationData)
    }
}
