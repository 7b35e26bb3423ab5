/*
 * Runs new-tenant registration by address against the test server: each test confirms a fresh
 * phone with confirmNewPhone, walks the address screens that follow and, when registration
 * succeeds, hands off to finish. choose fills a city or street field by starting the chooser
 * screen from the intent the field's tap queued, picking a row there and sending the result back
 * to the address screen. finish runs the shared tail of personal data, password and PIN, and
 * checks through addressesOf that the new tenant holds exactly the expected configuration item.
 * Tests that change server settings rely on restore calling ServerConfig.reset afterwards.
 */
package ru.velrefen.registration

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog
import ru.velrefen.app.screens.newregistration.address.SelectingAddressActivity
import ru.velrefen.app.screens.newregistration.fullregistration.addresses.AddressEnterActivity
import ru.velrefen.app.screens.newregistration.fullregistration.addresses.CityAddressChooserActivity
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.PersonalDataActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.screens.newregistration.requestConnection.RequestConnectionActivity
import ru.velrefen.awaitMain

/** A8: registration by a typed address, city and street picked from the server's suggestions. */
@RunWith(AndroidJUnit4::class)
class AddressRegistrationTest : ServerTest() {

    /**
     * JUnit runs this after every test, failed ones too, so ServerConfig.reset follows each
     * ServerConfig.setting or toggle made here.
     */
    @After
    fun restore() = ServerConfig.reset()

    /** Picks [name] in the chooser the field [id] opens. */
    private fun choose(screen: android.app.Activity, id: Int, name: String) {
        screen.tap(id)
        // The queued intent is kept because returnResult needs this same request to route the
        // chooser's result back to the screen that started it.
        val started = Screens.nextIntent()!!
        val chooser = Screens.start(started)
        assertEquals(CityAddressChooserActivity::class.java, chooser.javaClass)
        chooser.tapRow(R.id.cityAddressList, name)
        returnResult(screen, chooser, started)
        // Waiting until the field shows the picked name keeps the next choose call or typing from
        // racing the returned result.
        awaitMain { screen.findViewById<android.widget.TextView>(id).text.toString() == name }
    }

    @Test
    fun aNewTenantRegistersByTypedAddress() {
        val phone = "79009990801"
        val address = confirmNewPhone(phone)
        assertEquals(AddressEnterActivity::class.java, address.javaClass)
        address.tap(R.id.checkAddressButton)
        // The empty form is checked first: before any field is filled, the city layout must show
        // the required-field error.
        awaitMain { address.errorOf(R.id.cityLayout) == address.getString(R.string.text_enter_required_field_error) }
        choose(address, R.id.cityInput, "Москва")
        choose(address, R.id.addressInput, "Ленина")
        address.type(R.id.homeInput, "10")
        address.type(R.id.apartmentInput, "7")
        address.tap(R.id.checkAddressButton)

        // A successful check opens the personal data screen, and finish expects the server to
        // register this tenant at item 105.
        finish(Screens.next(), phone, "smirnov@example.com", 105)
    }

    /** A8: back on the address screen, the user checks the address again; the next screen shows the same step. */
    @Test
    fun checkingTheAddressAgainKeepsTheStep() {
        val address = confirmNewPhone("79009990804")
        choose(address, R.id.cityInput, "Москва")
        choose(address, R.id.addressInput, "Ленина")
        address.type(R.id.homeInput, "10")
        address.type(R.id.apartmentInput, "7")
        // stepOfNext taps the check button on the same address screen and reads the progress value
        // of the screen it opens, so calling it twice compares a first and a repeated check.
        fun stepOfNext(): Int {
            address.tap(R.id.checkAddressButton)
            return Screens.next().findViewById<android.widget.ProgressBar>(R.id.progressRegistration).progress
        }
        val step = stepOfNext()
        assertEquals(step, stepOfNext())
    }

    /** A7: the server's list of addresses (registration restricted to them); the user picks one and gives the flat. */
    @Test
    fun aNewTenantRegistersByPickingAnAddressFromTheList() {
        // With registration restricted to addresses, confirmNewPhone opens
        // SelectingAddressActivity instead of AddressEnterActivity.
        ServerConfig.setting("isRegistrationRestrictedByAddresses", true)
        val phone = "79009990802"
        val list = confirmNewPhone(phone)
        assertEquals(SelectingAddressActivity::class.java, list.javaClass)
        val group = list.findViewById<android.view.ViewGroup>(R.id.radioGroupAddressList)
        // The list fills in from the server, so the test waits for all four rows before searching
        // them for "Квартира 13".
        awaitMain { group.childCount == 4 }
        (0 until group.childCount).map { group.getChildAt(it).findViewById<RadioButton>(R.id.radio_button_address) }
            .first { it.text == "Квартира 13" }.performClick()
        list.tap(R.id.buttonContinue)
        // the flat is asked for first
        awaitMain { (list as AppCompatActivity).supportFragmentManager.fragments.any { it is YesNoExtendedDialog } }
        list.type(R.id.apartmentInput, "13")
        list.tap(R.id.buttonContinue)
        // The row picked from the server's list registers the tenant at item 106.
        finish(Screens.next(), phone, "orlova@example.com", 106)
    }

    /** A7: skipping the list without a flat, the dialog's "continue" goes on without it. */
    @Test
    fun theFlatDialogsContinueGoesOnWithoutAFlat() {
        ServerConfig.setting("isRegistrationRestrictedByAddresses", true)
        // The cast gives access to supportFragmentManager, where the flat dialog lives as a
        // fragment.
        val list = confirmNewPhone("79009990803") as AppCompatActivity
        list.tap(R.id.buttonSkipStep)
        var dialog: YesNoExtendedDialog? = null
        // Only a resumed dialog is taken, so the button is clicked on a fragment whose view is
        // already in place.
        awaitMain { dialog = list.supportFragmentManager.fragments.filterIsInstance<YesNoExtendedDialog>().firstOrNull { it.isResumed }; dialog != null }
        // Here no_button is the dialog's continue, which goes on without a flat straight to
        // PersonalDataActivity.
        dialog!!.requireView().findViewById<android.view.View>(R.id.no_button).performClick()
        assertEquals(PersonalDataActivity::class.java, Screens.next().javaClass)
    }

    /** A10: an address the server does not serve; the user asks for connection and the server keeps the request. */
    @Test
    fun anAddressNotServedLeadsToAConnectionRequest() {
        val phone = "79009990803"
        val address = confirmNewPhone(phone)
        choose(address, R.id.cityInput, "Москва")
        choose(address, R.id.addressInput, "Ленина")
        // House 99 on the same street is one the server does not serve, so the check shows the
        // connection button rather than opening the next screen.
        address.type(R.id.homeInput, "99")
        address.type(R.id.apartmentInput, "1")
        address.tap(R.id.checkAddressButton)
        val request = address.findViewById<android.view.View>(R.id.buttonRequestConnection)
        awaitMain { request.isShown }
        assertTrue(Screens.visibleText(address).any { it == address.getString(R.string.text_address_not_found) })
        address.tap(R.id.buttonRequestConnection)

        val form = Screens.next()
        assertEquals(RequestConnectionActivity::class.java, form.javaClass)
        // names and e-mail are required
        form.tap(R.id.buttonSendRequestConnection)
        // Sending the empty form must mark both the name and the e-mail layouts before anything is
        // typed.
        awaitMain { form.errorOf(R.id.tilName) != null && form.errorOf(R.id.tilEmail) != null }
        val typed = form.findViewById<android.widget.TextView>(R.id.textUserAddress).text.toString()
        // The form shows the address assembled from the typed fields, and the request sent later
        // must carry this exact string.
        assertEquals("г. Москва ул. Ленина д. 99, кв.1", typed)
        form.type(R.id.editLastName, "Белов")
        form.type(R.id.editName, "Павел")
        form.type(R.id.editEmail, "belov@example.com")
        form.tap(R.id.buttonSendRequestConnection)
        awaitMain { ServerConfig.connectionRequests().any { it.get("email")?.asString == "belov@example.com" } }
        val sent = ServerConfig.connectionRequests().last()
        // The request holds the phone confirmed by code, stored with a leading plus: 79009990803
        // becomes +79009990803.
        assertEquals("+$phone", sent.get("phone").asString)
        assertEquals(typed, sent.get("address").asString)
        awaitMain { dialogText().contains(form.getString(R.string.text_application_accepted)) }
    }

    /** Personal data and password of a new tenant; the server registers them at the address [item]. */
    private fun finish(personal: android.app.Activity, phone: String, email: String, item: Long) {
        // Both successful paths share these names and this password, so they differ only in phone,
        // e-mail and the expected item.
        assertEquals(PersonalDataActivity::class.java, personal.javaClass)
        val password = personalData(personal, "Смирнов", "Олег", email)
        assertEquals(SetPasswordActivity::class.java, password.javaClass)
        assertEquals(PinCodeActivity::class.java, setPassword(password, "Sm1rnov!").javaClass)
        assertEquals(listOf(item), addressesOf(phone, "Sm1rnov!"))
    }
}
