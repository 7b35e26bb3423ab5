package ru.velrefen.auth

import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.dashboard.NewVersionAvailableDialog
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.newregistration.registrationdisabled.RegistrationDisabledActivity
import ru.velrefen.app.screens.newregistration.confirmcode.ConfirmCodeActivity
import ru.velrefen.app.screens.newregistration.login.LoginPasswordActivity
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.app.screens.newregistration.pincode.inputpincode.InputPinCodeActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.screens.newregistration.reregistration.ReRegistrationActivity
import ru.velrefen.app.screens.newregistration.start.StartActivity
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository
import ru.velrefen.domain.models.ToggleType
import ru.velrefen.runMain

/** A1, A3, A4: the launcher, phone entry and password sign-in, against the server replacement. */
@RunWith(AndroidJUnit4::class)
class SignInTest : ServerTest() {
    private val repo get() = LocalRepository.getInstance()

    /** A1: a fresh install loads the toggles from the server and is routed to phone entry (common auth on). */
    @Test
    fun freshInstallIsRoutedToPhoneEntryWithTogglesLoaded() {
        Screens.launch()
        val next = Screens.next()
        assertEquals(PhoneActivity::class.java, next.javaClass)
        assertTrue(LocalRepository.getInstance().getToggleEnabled(ToggleType.AUTH_COMMON))
    }

    /** A1: the launcher paused before its delay opens nothing meanwhile, and phone entry once when it resumes. */
    @Test
    fun launcherPausedBeforeItsDelayOpensPhoneEntryOnceOnResume() {
        val start = Robolectric.buildActivity(StartActivity::class.java,
            Screens.app.packageManager.getLaunchIntentForPackage(Screens.app.packageName)).setup().pause()
        assertNull(Screens.nextIntent(2_500))
        start.resume()
        nextScreen(PhoneActivity::class.java)
        assertNull(Screens.nextIntent(2_500))
    }

    /** A1: a signed-in tenant with a PIN is asked for the PIN; one the server marks for re-registration goes there. */
    @Test
    fun signedInTenantsAreRoutedByTheirStatus() {
        repo.setRegistered("+79001234567", "token")
        repo.setPinCode("1357")
        Screens.launch()
        nextScreen(InputPinCodeActivity::class.java)
        repo.setRegistered("+79005550000", "token")
        Screens.launch()
        nextScreen(ReRegistrationActivity::class.java)
    }

    /** A3 + A4 + A12: a known phone goes to the password; the right password signs in, then a PIN is set. */
    @Test
    fun knownPhoneSignsInWithPasswordThenSetsPin() {
        sendPhone(phoneScreen(), "9001234567")
        val password = nextScreen(LoginPasswordActivity::class.java)
        type(password, R.id.password, "Passw0rd!")
        tap(password, R.id.nextButton)
        val pin = nextScreen(PinCodeActivity::class.java)
        assertTrue(repo.isRegistered)
        assertEquals("+79001234567", repo.userPhone)
        tapPin(pin, "1357")
        assertEquals(pin.getString(R.string.repeat_pin_code), pin.findViewById<TextView>(R.id.title).text.toString())
        tapPin(pin, "1357")
        assertEquals("1357", repo.pinCode)
        nextScreen(MainActivity::class.java)
    }

    /** A3: the field keeps the phone mask; a short phone can't be sent; an unknown one goes to the registration code screen. */
    @Test
    fun unknownPhoneGoesToTheCodeScreen() {
        val phone = phoneScreen()
        assertEquals("+7", phone.findViewById<TextView>(R.id.editLoginPhone).text.toString().trim())
        type(phone, R.id.editLoginPhone, "900123")
        runMain(200)
        assertEquals("+7 900 123", phone.findViewById<TextView>(R.id.editLoginPhone).text.toString().trim())
        assertFalse(phone.findViewById<TextView>(R.id.sendButton).isEnabled)
        sendPhone(phone, "9009998877")
        nextScreen(ConfirmCodeActivity::class.java)
    }

    /** A4: an empty password is flagged, a wrong one is refused; too many wrong ones lock the sign-in, counted down until it opens again. */
    @Test
    fun wrongPasswordsLockTheSignInForACountdown() = withServerSetting("", "loginLockSeconds", "3") {
        sendPhone(phoneScreen(), "9007654321")
        val password = nextScreen(LoginPasswordActivity::class.java)
        tap(password, R.id.nextButton)
        runMain(200)
        assertEquals(password.getString(R.string.required_field), password.findViewById<TextInputLayout>(R.id.passwordLayout).error)
        type(password, R.id.login, "+7 900 111-00-99")
        type(password, R.id.password, "wrong")
        val error = password.findViewById<TextView>(R.id.error)
        val next = password.findViewById<TextView>(R.id.nextButton)
        tap(password, R.id.nextButton)
        awaitMain { dialogText(password).any { it.contains("Неверный логин или пароль") } }
        repeat(4) {
            tap(password, R.id.nextButton)
            runMain(300)
        }
        awaitMain { error.isShown }
        assertTrue(error.text.toString(), Regex(".*через 0:0[123]").matches(error.text))
        assertFalse(next.isEnabled)
        awaitMain { next.isEnabled }
        assertFalse(error.isShown)
    }

    /** A3 + A15: with registration closed, an unknown phone gets the server's notice. */
    @Test
    fun closedRegistrationShowsTheServersNotice() =
        withServerSetting("registrationSettings", "isClientRegistrationEnable", "false") {
            sendPhone(phoneScreen(), "9009998877")
            val notice = nextScreen(RegistrationDisabledActivity::class.java)
            assertEquals("Регистрация новых жильцов временно закрыта. Обратитесь в управляющую компанию.",
                notice.findViewById<TextView>(R.id.ukText).text.toString())
        }

    /** A3: when the server requires a newer app, the update dialog opens and the phone is not sent. */
    @Test
    fun outdatedAppIsAskedToUpdate() = withServerSetting("", "minAppVersion", "\"99.0\"") {
        val phone = phoneScreen()
        sendPhone(phone, "9001234567")
        awaitMain { (phone as PhoneActivity).supportFragmentManager.findFragmentByTag(NewVersionAvailableDialog.TAG) != null }
        assertNull(Screens.nextIntent(500))
    }
}
