/*
 * Registration variant of the confirmation-code screen. Only the header texts, toolbar title and
 * controller differ from the base screen, so success still opens the main screen. openScreen
 * starts it directly and passes the registration data in the Intent extra the base class requires.
 */
package ru.velrefen.app.screens.login.confirm_code

import android.content.Context
import android.content.Intent
import kotlin.jvm.JvmStatic
import ru.velrefen.R
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

class ConfirmCodeRegistrationActivity : ConfirmCodeActivity() {

    override fun getHeaderText(confirmType: CodeConfirmationType) = when (confirmType) {
        CodeConfirmationType.SMS -> R.string.old_registration_confirm_code_sms
        CodeConfirmationType.FLASH_CALL -> R.string.old_registration_confirm_code_phone
    }

    override fun getToolbarTitle(): String = getString(R.string.registration)

    override fun getScreenController(): ConfirmCodeControllerOperations<ConfirmCodeViewOperations> =
            CoroutineConfirmCodeRegistrationController(registrationData)

    companion object {
        @JvmStatic
        fun openScreen(context: Context, registrationData: RegistrationData) {
            val intent = Intent(context, ConfirmCodeRegistrationActivity::class.java)
            intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData)
            context.startActivity(intent)
        }
    }
}
