package ru.velrefen.auth

import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.newregistration.pincode.inputpincode.InputPinCodeActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.screens.newregistration.start.StartActivity
import ru.velrefen.data.LocalRepository
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.domain.models.progress.RegistrationType
import ru.velrefen.signInTenant

/** A12 and A13: creating the PIN, unlocking with it, forgetting it. */
@RunWith(AndroidJUnit4::class)
class PinTest : ServerTest() {
    private val repo get() = LocalRepository.getInstance()

    private fun firstCellIsRed(screen: android.app.Activity) =
        screen.findViewById<android.view.ViewGroup>(R.id.pin_cells).getChildAt(0).let { it as TextView }.currentTextColor ==
            ContextCompat.getColor(screen, R.color.alert_main)

    /** A12: a repeat that differs from the first PIN is shown as wrong and nothing is stored. */
    @Test
    fun mismatchedRepeatIsShownAndNotStored() {
        signInTenant()
        val pin = Screens.start(Intent(Screens.app, PinCodeActivity::class.java)
            .putExtra("PROGRESS", RegistrationProgress(1, RegistrationType.PIN_CODE.value)))
        tapPin(pin, "1357")
        tapPin(pin, "2468")
        assertTrue(firstCellIsRed(pin))
        assertNull(repo.pinCode)
        assertNull(Screens.nextIntent(300))
    }

    /** A13: the launcher asks a signed-in tenant for the PIN: a wrong one is shown, the right one opens the main screen. */
    @Test
    fun pinUnlocksTheApp() {
        signInTenant()
        repo.setPinCode("1357")
        Screens.launch()
        val unlock = nextScreen(InputPinCodeActivity::class.java)
        tapPin(unlock, "1111")
        assertTrue(firstCellIsRed(unlock))
        assertNull(Screens.nextIntent(300))
        tapPin(unlock, "1357")
        nextScreen(MainActivity::class.java)
    }

    /** A13: "forgot the code" signs out and starts over from the launcher. */
    @Test
    fun forgottenPinStartsOver() {
        signInTenant()
        repo.setPinCode("1357")
        Screens.launch()
        val unlock = nextScreen(InputPinCodeActivity::class.java)
        tap(unlock, R.id.forgotCode)
        nextScreen(StartActivity::class.java)
        assertFalse(repo.isRegistered)
        assertNull(repo.pinCode)
    }
}
