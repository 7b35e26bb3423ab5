package ru.velrefen.registration

import android.Manifest
import android.widget.CheckBox
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.newregistration.AisMainActivity
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.full.PersonalDataFullActivity
import ru.velrefen.app.screens.newregistration.fullregistration.registrationinfo.RegistrationInfoActivity
import ru.velrefen.app.screens.newregistration.fullregistration.setpassword.SetPasswordActivity
import ru.velrefen.app.screens.newregistration.fullregistration.youraddress.YourAddressActivity
import ru.velrefen.app.screens.newregistration.pincode.setpincode.PinCodeActivity
import ru.velrefen.app.screens.newregistration.scan.ScanQrActivity

/** A9: registration by personal account, from a receipt's QR code or typed, the sum checked by the server. */
@RunWith(AndroidJUnit4::class)
class AccountRegistrationTest : ServerTest() {

    @After
    fun restore() = ServerConfig.reset()

    /** The code confirmed with the common registration switched off on the server: the account screens open. */
    private fun accountChoice(phone: String) = confirmNewPhone(phone) { ServerConfig.toggle("AUTH_COMMON", false) }
        .also { assertEquals(AisMainActivity::class.java, it.javaClass) }

    @Test
    fun aNewTenantRegistersByTheReceiptQrCode() {
        val phone = "79009990901"
        val choice = accountChoice(phone)
        shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA)
        choice.tap(R.id.scanButton)
        val scanner = Screens.next() as ScanQrActivity
        // the camera decodes the receipt's code (kopecks, period March 2025)
        scanner.handleResult(Result("ST00012|Name=ООО «Велрефен Сервис»|PersonalAcc=40702810000000000001|BIC=044525225" +
            "|Sum=99990|persAcc=1001007|lastName=Кузьмин|paymPeriod=0325", null, null, BarcodeFormat.QR_CODE))

        val info = Screens.next()
        assertEquals(RegistrationInfoActivity::class.java, info.javaClass)
        ru.velrefen.awaitMain { info.findViewById<TextView>(R.id.account).text.toString() == "1001007" }
        assertEquals("999,90", info.findViewById<TextView>(R.id.sum).text.toString())
        info.tap(R.id.nextButton)

        val address = Screens.next()
        assertEquals(YourAddressActivity::class.java, address.javaClass)
        assertEquals("г. Москва, ул. Ленина, д. 10, кв. 7", address.findViewById<TextView>(R.id.foundAddress).text.toString())
        address.tap(R.id.nextButton)

        val personal = Screens.next()
        assertEquals(PersonalDataFullActivity::class.java, personal.javaClass)
        personal.findViewById<CheckBox>(R.id.checkAgreement).isChecked = true
        val password = personalData(personal, "Кузьмин", "Игорь", "kuzmin@example.com")
        assertEquals(SetPasswordActivity::class.java, password.javaClass)
        assertEquals(PinCodeActivity::class.java, setPassword(password, "Kuzm1n!").javaClass)
        assertEquals(listOf(105L), addressesOf(phone, "Kuzm1n!"))
    }

    /**
     * A9 typed: an unknown account and a sum that matches no receipt are refused with their messages; the right sum goes on.
     * A10: "Это не мой адрес" there asks for connection, and the request holds the phone confirmed by code.
     */
    @Test
    fun aTypedAccountIsCheckedWithItsSum() {
        val choice = accountChoice("79009990902")
        choice.tap(R.id.manualButton)
        val info = Screens.next()
        assertEquals(RegistrationInfoActivity::class.java, info.javaClass)
        fun send(account: String, sum: String) {
            info.type(R.id.account, account)
            info.type(R.id.sum, sum)
            info.tap(R.id.nextButton)
        }
        send("9999999", "100")
        ru.velrefen.awaitMain { info.findViewById<TextView>(R.id.accountHint).text == info.getString(R.string.wrong_account_number) }
        send("1001007", "100")
        ru.velrefen.awaitMain { info.findViewById<android.view.View>(R.id.groupError).isShown }
        assertEquals(info.getString(R.string.text_sum_not_match_the_billing_period), info.findViewById<TextView>(R.id.errorText).text.toString())
        // a lone comma is no sum: it is refused like a wrong one, and the screen stays
        send("1001007", ",")
        assertEquals(info.getString(R.string.text_sum_not_match_the_billing_period), info.findViewById<TextView>(R.id.errorText).text.toString())
        send("1001007", "999.90")
        val address = Screens.next()
        assertEquals(YourAddressActivity::class.java, address.javaClass)
        address.tap(R.id.btnWrongAddress)
        Screens.next().tap(R.id.nextButton)
        val data = Screens.next()
        listOf(R.id.lastName to "Орлов", R.id.firstName to "Пётр", R.id.yourAddress to "г. Тула, ул. Мира, д. 3", R.id.email to "orlov@example.com")
            .forEach { data.type(it.first, it.second) }
        data.tap(R.id.nextButton)
        ru.velrefen.awaitMain { ServerConfig.connectionRequests().any { it.get("email")?.asString == "orlov@example.com" } }
        assertEquals("+79009990902", ServerConfig.connectionRequests().last().get("phone").asString)
    }
}
