/*
 * Drives sign-in and registration through ESIA against the server replacement and checks which
 * screen each picked ESIA account leads to. throughEsia launches the app and waits on the phone
 * screen until its view model has an ESIA address. It then taps the ESIA button, starts the
 * captured intent by hand, picks the account on the served page and hands the login screen's
 * result back to the phone screen before taking the next screen. Each test continues from there:
 * to the PIN screen, through registration by account, or through giving and confirming a phone.
 */
package ru.velrefen.registration

import android.widget.CheckBox
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.esialogin.EsiaLoginActivity
import ru.velrefen.app.screens.newregistration.confirmcode.ConfirmCodeActivity
import ru.velrefen.app.screens.newregistration.esiaregistration.registrationinfo.RegistrationInfoActivity
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.full.PersonalDataFullActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.TestServer
import ru.velrefen.app.widgets.PinView
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository

/** A11: sign-in and registration through ESIA, its page served by the server replacement. */
@RunWith(AndroidJUnit4::class)
class EsiaTest : ServerTest() {

    /** From the launcher: the ESIA button of the phone screen, the account [esiaId] picked on the ESIA page; the screen the app opens. */
    private fun throughEsia(esiaId: String): android.app.Activity {
        Screens.launch()
        val phone = Screens.next() as PhoneActivity
        // The tap waits until the settings answer has filled a non-blank ESIA address, the same
        // wait enterPhone makes before typing.
        awaitMain { phone.viewModel.esiaUrl.isNotBlank() }
        phone.tap(R.id.btnEnterESIA)
        // The started intent is kept rather than letting Screens.next start it, because
        // returnResult needs this same intent to route the login screen's result back; the !!
        // fails the test if the tap started nothing.
        val started = Screens.nextIntent()!!
        val esia = Screens.start(started)
        assertEquals(EsiaLoginActivity::class.java, esia.javaClass)
        pickEsiaAccount(esia, esiaId)
        // returnResult checks the ESIA screen has finished and feeds its result code and intent to
        // the phone screen, which then starts the screen returned below.
        returnResult(phone, esia, started)
        return Screens.next()
    }

    @Test
    fun aTenantKnownToEsiaSignsIn() {
        // The stored phone is read after the PIN screen opens, so it shows what the ESIA sign-in
        // saved locally.
        assertEquals(PinCodeActivity::class.java, throughEsia("1000001").javaClass)
        assertEquals("+79001234567", LocalRepository.getInstance().userPhone)
    }

    @Test
    fun aPersonNewToTheServerRegistersByAccountAfterEsia() {
        val info = throughEsia("1000777")
        assertEquals(RegistrationInfoActivity::class.java, info.javaClass)
        info.type(R.id.account, "2002013")
        info.type(R.id.sum, "500,00")
        // performClick toggles the box and runs its click listener, whereas setting isChecked, as
        // on the personal data screen below, runs only a checked-change listener.
        info.findViewById<CheckBox>(R.id.checkPersonalData).performClick()
        info.tap(R.id.nextButton)

        val personal = Screens.next()
        assertEquals(PersonalDataFullActivity::class.java, personal.javaClass)
        personal.findViewById<CheckBox>(R.id.checkAgreement).isChecked = true
        val password = personalData(personal, "Кузнецова", "Мария", "kuznetsova@example.com")
        assertEquals(SetPasswordActivity::class.java, password.javaClass)
        assertEquals(PinCodeActivity::class.java, setPassword(password, "Kuzn3tsova").javaClass)
        // addressesOf signs in with the new phone and password and lists the server's address ids;
        // the single 106 is the same id the older flow gets for account 2002013.
        assertEquals(listOf(106L), addressesOf("79003334455", "Kuzn3tsova"))
    }

    /** A person ESIA knows by e-mail alone is asked for a phone, confirms it with a code and goes on with the ESIA data. */
    @Test
    fun aPersonWithoutAPhoneAtEsiaGivesOneAndGoesOn() {
        val step = throughEsia("1000999")
        // Fully qualified because this phone screen is the one in the esiaregistration package,
        // not the imported PhoneActivity.
        assertEquals(ru.velrefen.app.screens.newregistration.esiaregistration.phone.PhoneActivity::class.java, step.javaClass)
        step.type(R.id.editLoginPhone, "+79005556677")
        step.findViewById<CheckBox>(R.id.checkPersonalData).performClick()
        awaitMain { step.findViewById<android.view.View>(R.id.sendButton).isEnabled }
        step.tap(R.id.sendButton)
        val code = Screens.next()
        assertEquals(ConfirmCodeActivity::class.java, code.javaClass)
        // The resend countdown shows once the app has the server's answer to the code request, so
        // lastCode has a code to read.
        awaitMain { code.findViewById<android.view.View>(R.id.mesRepeat).visibility == android.view.View.VISIBLE }
        // Setting the whole code on the pin view moves on by itself; no button is tapped.
        code.findViewById<PinView>(R.id.pinPass).setText(TestServer.server.lastCode("79005556677"))
        val info = Screens.next()
        assertEquals(ru.velrefen.app.screens.newregistration.fullregistration.registrationinfo.RegistrationInfoActivity::class.java, info.javaClass)
        val data = info.intent.getParcelableExtra<ru.velrefen.domain.models.RegistrationData>("REGISTRATION_DATA")!!
        assertEquals("sokolova@example.com" to "+79005556677", data.email to data.phone)
    }
}
