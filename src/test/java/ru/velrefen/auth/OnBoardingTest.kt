/*
 * Runs the sign-in screens with common sign-in switched off on the server replacement, so a fresh
 * install goes through the onboarding slides instead of phone entry. Each test wraps its body in
 * oldFlow, which changes the server settings for that body only and puts them back afterwards; a
 * test that needs one more setting nests a second withServerSetting inside it. onBoarding is the
 * starting point for every case, and login builds on it to reach the old one-time-code screen.
 * Screens, server state and the local repository are checked as a user would see them, by waiting
 * on the main looper.
 */
package ru.velrefen.auth

import android.Manifest
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.TestServer
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog
import ru.velrefen.app.screens.login.confirm_code.ConfirmCodeActivity
import ru.velrefen.app.screens.login.login.LoginActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.newregistration.onboarding.OnBoardingActivity
import ru.velrefen.app.screens.qr.new_receipt.QrNewReceiptActivity
import ru.velrefen.app.screens.qr.scanner.QrScannerActivity
import ru.velrefen.app.widgets.PinView
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository
import ru.velrefen.runMain

/** A2 and B1: with common sign-in switched off on the server, a fresh install sees the slides and signs in by a one-time code. */
@RunWith(AndroidJUnit4::class)
class OnBoardingTest : ServerTest() {

    /**
     * Replaces the whole toggle list with one entry that turns AUTH_COMMON off, so no other toggle
     * is present while the block runs; the old list is put back even if the block throws.
     */
    private fun <T> oldFlow(block: () -> T) =
        withServerSetting("", "toggles", """[{"name":"AUTH_COMMON","enabled":false,"toggles":[]}]""", block)

    /**
     * Launches the app and expects the slides as its first screen; the 300 ms run lets the slides
     * finish laying out before a test reads or taps them.
     */
    private fun onBoarding(): OnBoardingActivity {
        Screens.launch()
        return nextScreen(OnBoardingActivity::class.java).also { runMain(300) }
    }

    /**
     * Goes from the slides to the old login screen and sends [phone] as typed, mask characters
     * included; the caller decides which screen should follow.
     */
    private fun login(phone: String): LoginActivity {
        tap(onBoarding(), R.id.loginButton)
        val login = nextScreen(LoginActivity::class.java)
        type(login, R.id.phone, phone)
        tap(login, R.id.sendButton)
        return login
    }

    /** A2 + B1: the slides, "log in", the phone; a wrong code is refused, the one the server sent signs the tenant in. */
    @Test
    fun slidesThenSignInByOneTimeCode() = oldFlow {
        val slides = onBoarding()
        assertTrue(Screens.visibleText(slides).contains(slides.getString(R.string.onboarding_title_1)))
        login("+7 900 123-45-67")
        val code = nextScreen(ConfirmCodeActivity::class.java)
        awaitMain { TestServer.server.lastCode("79001234567") != null }
        val pin = code.findViewById<PinView>(R.id.pin_password)
        // Types a code that is sure to be wrong: "1111" when the server sent "0000", otherwise
        // "0000", so for a sent "4821" the field gets "0000".
        pin.setText(if (TestServer.server.lastCode("79001234567") == "0000") "1111" else "0000")
        awaitMain { ShadowToast.getTextOfLatestToast() == code.getString(R.string.wrong_code) }
        pin.setText(TestServer.server.lastCode("79001234567"))
        nextScreen(MainActivity::class.java)
        assertTrue(LocalRepository.getInstance().isRegistered)
        // Only the digits are compared, so "+79001234567" and "79001234567" both pass.
        assertEquals("79001234567", LocalRepository.getInstance().userPhone.filter { it.isDigit() })
    }

    /** A2: "pay a receipt by QR" opens the scanner; the decoded receipt opens filled in for payment. */
    @Test
    fun receiptQrFromTheSlidesOpensTheFilledReceipt() = oldFlow {
        // Granted up front, so the camera permission is already held when the scanner opens.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA)
        tap(onBoarding(), R.id.qrButton)
        val scanner = nextScreen(QrScannerActivity::class.java)
        // Passes the decoded text straight to the scanner's result handler, with no raw bytes or
        // result points, instead of going through the camera.
        scanner.handleResult(Result("ST00012|Name=ООО «Экосервис»|PersonalAcc=40702810000000000099|BankName=ПАО «Банк»|BIC=044525225|CorrespAcc=30101810400000000225|PayeeINN=7700000099|Sum=75000|Purpose=Вывоз мусора",
            null, null, BarcodeFormat.QR_CODE))
        val receipt = nextScreen(QrNewReceiptActivity::class.java)
        runMain(500)
        // The recipient and INN views must show the Name and PayeeINN fields of the scanned text.
        assertEquals("ООО «Экосервис»", receipt.findViewById<TextView>(R.id.qr_recipient).text.toString())
        assertEquals("7700000099", receipt.findViewById<TextView>(R.id.qr_inn).text.toString())
    }

    /** B1: a phone nobody registered, with registration closed: the notice offers to call the manager. */
    @Test
    fun unknownUserIsOfferedToCallTheManager() = oldFlow {
        // Nested inside oldFlow, so both settings hold during the block and both are put back
        // afterwards.
        withServerSetting("registrationSettings", "isClientRegistrationEnable", "false") {
            val login = login("+7 900 999-88-77")
            awaitMain { dialogText(login).any { it.contains("Регистрация новых жильцов временно закрыта") } }
            assertTrue(dialogText(login).any { it.contains("+7 495 000-00-00") })
            (login.supportFragmentManager.findFragmentByTag(YesNoExtendedDialog.TAG) as DialogFragment)
                .requireView().findViewById<TextView>(R.id.yes_button).performClick()
            val dial = shadowOf(Screens.app).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            // Digits of "+7 495 000-00-00" are "74950000000"; endsWith also lets a dial URI with
            // other leading digits pass.
            assertTrue(dial.data.toString().filter { it.isDigit() }.endsWith("74950000000"))
        }
    }
}
