package ru.velrefen.auth

import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.TestServer
import ru.velrefen.app.screens.newregistration.confirmcode.ConfirmCodeActivity
import ru.velrefen.app.screens.newregistration.forgotpassword.ForgotPasswordActivity
import ru.velrefen.app.screens.newregistration.fullregistration.addresses.AddressEnterActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.screens.newregistration.login.LoginPasswordActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.widgets.PinView
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository

/** A6 and A5: the confirmation code (SMS or call, resend, wrong code) and the forgotten password. */
@RunWith(AndroidJUnit4::class)
class CodeTest : ServerTest() {

    /** A6: an unknown phone gets an SMS code; a wrong code is shown on the code field, the right one goes on to the address. */
    @Test
    fun registrationCodeIsCheckedThenAddressEntryOpens() {
        sendPhone(phoneScreen(), "9004560001")
        val code = nextScreen(ConfirmCodeActivity::class.java)
        awaitCode(code, "79004560001")
        assertEquals(code.getString(R.string.new_registration_confirm_code_sms), code.findViewById<TextView>(R.id.header).text.toString())
        val pin = code.findViewById<PinView>(R.id.pinPass)
        pin.setText(if (TestServer.server.lastCode("79004560001") == "0000") "1111" else "0000")
        awaitMain { pin.hiddenEditText.text.isEmpty() }
        typeCode(code, R.id.pinPass, "79004560001")
        nextScreen(AddressEnterActivity::class.java)
    }

    /** A6: a call code when the server's settings choose it; resend is offered after the countdown and sends a new code. */
    @Test
    fun callCodeIsResentAfterTheCountdown() =
        withServerSetting("registrationSettings", "codeRoute", """[{"uaEvent":{"eventType":"REGISTRATION"},"codeRoute":["flashCall","sms"]}]""") {
            withServerSetting("", "codeResendSeconds", "2") {
                sendPhone(phoneScreen(), "9004560002")
                val code = nextScreen(ConfirmCodeActivity::class.java)
                awaitCode(code, "79004560002")
                assertEquals(code.getString(R.string.new_registration_confirm_code_phone), code.findViewById<TextView>(R.id.header).text.toString())
                val repeat = code.findViewById<TextView>(R.id.repeatButton)
                assertFalse(repeat.isEnabled)
                val first = TestServer.server.lastCode("79004560002")
                // one tap the moment the countdown ends sends a new code, and the countdown starts again
                awaitMain(20_000) { repeat.isEnabled }
                repeat.performClick()
                awaitMain { TestServer.server.lastCode("79004560002") != first && code.findViewById<TextView>(R.id.mesRepeat).isShown }
                assertFalse(repeat.isEnabled)
            }
        }

    /** A5: forgot password: the phone, its code, a new password, then signed in and on to the PIN. */
    @Test
    fun forgottenPasswordIsSetAgainByCode() {
        sendPhone(phoneScreen(), "9007654321")
        val password = nextScreen(LoginPasswordActivity::class.java)
        tap(password, R.id.forgotPassword)
        val forgot = nextScreen(ForgotPasswordActivity::class.java)
        type(forgot, R.id.editLoginPhone, "+7 900 765-43-21")
        tap(forgot, R.id.sendButton)
        val code = nextScreen(ConfirmCodeActivity::class.java)
        typeCode(code, R.id.pinPass, "79007654321")
        val setPassword = nextScreen(SetPasswordActivity::class.java)
        type(setPassword, R.id.password, "Secret123")
        tap(setPassword, R.id.nextButton)
        nextScreen(PinCodeActivity::class.java)
        assertTrue(LocalRepository.getInstance().isRegistered)
        assertEquals("+79007654321", LocalRepository.getInstance().userPhone)
    }

    /** A5: a phone the server does not know gets no code: the error is shown and the screen stays. */
    @Test
    fun forgottenPasswordOfAnUnknownPhoneIsRefused() {
        sendPhone(phoneScreen(), "9007654321")
        tap(nextScreen(LoginPasswordActivity::class.java), R.id.forgotPassword)
        val forgot = nextScreen(ForgotPasswordActivity::class.java)
        type(forgot, R.id.editLoginPhone, "+7 900 999-88-77")
        tap(forgot, R.id.sendButton)
        awaitMain { dialogText(forgot).any { it.contains("не найден") } }
        assertEquals(null, ru.velrefen.Screens.nextIntent(500))
    }
}
