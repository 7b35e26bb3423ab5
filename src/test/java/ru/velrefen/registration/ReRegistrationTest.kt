package ru.velrefen.registration

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.screens.newregistration.reregistration.ReRegistrationActivity
import ru.velrefen.app.screens.newregistration.reregistration.SetEmailActivity
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository

/** A14: a tenant the server asks to re-register gives an e-mail, then a password, then goes on to the PIN. */
@RunWith(AndroidJUnit4::class)
class ReRegistrationTest : ServerTest() {

    @Test
    fun aTenantToReRegisterSetsEmailAndPassword() {
        LocalRepository.getInstance().setRegistered("+79005550000", null)
        Screens.launch()
        val notice = Screens.next()
        assertEquals(ReRegistrationActivity::class.java, notice.javaClass)
        notice.tap(R.id.send_button)

        val email = Screens.next()
        assertEquals(SetEmailActivity::class.java, email.javaClass)
        // an e-mail another tenant uses is refused by the server
        email.type(R.id.email, "ivanov@example.com")
        email.tap(R.id.sendButton)
        awaitMain { email.errorOf(R.id.emailLayout) == "Этот e-mail уже используется" }
        email.type(R.id.email, "sidorov@example.com")
        email.tap(R.id.sendButton)

        val password = Screens.next()
        assertEquals(SetPasswordActivity::class.java, password.javaClass)
        assertEquals(PinCodeActivity::class.java, setPassword(password, "S1dorov!").javaClass)
        assertTrue(signsIn("79005550000", "S1dorov!"))
    }
}
