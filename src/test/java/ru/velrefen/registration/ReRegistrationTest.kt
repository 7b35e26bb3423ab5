package ru.velrefen.registration

import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.screens.newregistration.reregistration.ReRegistrationActivity
import ru.velrefen.app.screens.newregistration.reregistration.SetEmailActivity
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository
import ru.velrefen.runMain

/**
 * A14: a tenant the server asks to re-register gives an e-mail, then a password, then goes on to the PIN. The server's
 * refusal of an e-mail, once closed, is not shown again when the tenant leaves the app and comes back.
 */
@RunWith(AndroidJUnit4::class)
class ReRegistrationTest : ServerTest() {

    @Test
    fun aTenantToReRegisterSetsEmailAndPassword() {
        LocalRepository.getInstance().setRegistered("+79005550000", null)
        Screens.launch()
        val notice = Screens.next()
        assertEquals(ReRegistrationActivity::class.java, notice.javaClass)
        notice.tap(R.id.send_button)

        val next = Screens.nextIntent()!!
        assertEquals(SetEmailActivity::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(SetEmailActivity::class.java, next).setup()
        val email = screen.get()
        // an e-mail another tenant uses is refused by the server
        email.type(R.id.email, "ivanov@example.com")
        email.tap(R.id.sendButton)
        awaitMain { email.errorOf(R.id.emailLayout) == "Этот e-mail уже используется" }
        // the refusal, once closed, is not shown again when the tenant leaves the app and comes back
        awaitMain { email.supportFragmentManager.fragments.any { it is MessageIconDialog } }
        email.supportFragmentManager.fragments.filterIsInstance<MessageIconDialog>().single()
            .requireView().findViewById<View>(R.id.ok_button).performClick()
        runMain(300)
        screen.pause().stop().start().resume()
        runMain(500)
        assertTrue(email.supportFragmentManager.fragments.none { it is MessageIconDialog })
        email.type(R.id.email, "sidorov@example.com")
        email.tap(R.id.sendButton)

        val password = Screens.next()
        assertEquals(SetPasswordActivity::class.java, password.javaClass)
        // turning the e-mail screen (it is recreated, its view model kept) does not open the password screen again
        screen.recreate()
        assertNull(Screens.nextIntent(300))
        assertEquals(PinCodeActivity::class.java, setPassword(password, "S1dorov!").javaClass)
        assertTrue(signsIn("79005550000", "S1dorov!"))
    }
}
