package ru.velrefen.registration

import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.autoverification.account_info.AccountInfoActivity
import ru.velrefen.app.screens.autoverification.accounts.AisAccountsBottomFragment
import ru.velrefen.app.screens.autoverification.qr.QrRegistrationActivity
import ru.velrefen.app.screens.login.address_info.EnterAddressActivity
import ru.velrefen.app.screens.login.confirm_code.ConfirmCodeRegistrationActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.awaitMain
import ru.velrefen.app.screens.autoverification.tenant_info.TenantInfoActivity as AccountTenantInfoActivity
import ru.velrefen.app.screens.login.tenant_info.TenantInfoActivity as AddressTenantInfoActivity

/** B2 and B3: the older registration of an unknown phone, by address or by account and payment sum. */
@RunWith(AndroidJUnit4::class)
class OldRegistrationTest : ServerTest() {

    @Before
    fun oldFlow() = ServerConfig.toggle("AUTH_COMMON", false)

    @After
    fun restore() = ServerConfig.reset()

    /** B2: address, name, the code: the new tenant is on the main screen, registered at that flat. */
    @Test
    fun aNewTenantRegistersByAddressInTheOlderFlow() {
        ServerConfig.setting("accountSystemEnable", false)
        val phone = "79009991001"
        val address = oldSignIn(phone)
        assertEquals(EnterAddressActivity::class.java, address.javaClass)
        address.type(R.id.city, "Москва")
        address.type(R.id.street, "Ленина")
        address.type(R.id.house, "10")
        address.type(R.id.flat, "7")
        address.tap(R.id.nextButton)

        val names = Screens.next()
        assertEquals(AddressTenantInfoActivity::class.java, names.javaClass)
        names.type(R.id.last_name, "Громов")
        names.type(R.id.first_name, "Илья")
        names.tap(R.id.next_button)

        val code = Screens.next()
        assertEquals(ConfirmCodeRegistrationActivity::class.java, code.javaClass)
        assertEquals(MainActivity::class.java, oldCode(code, phone).javaClass)
        assertEquals(listOf(105L), addressesOf(phone, null))
    }

    /** B3: account number and the sum of the last receipt, the account the server found accepted, name, the code. */
    @Test
    fun aNewTenantRegistersByAccountAndSum() {
        val phone = "79009991002"
        org.robolectric.Shadows.shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        val qr = oldSignIn(phone)
        assertEquals(QrRegistrationActivity::class.java, qr.javaClass)
        qr.tap(R.id.manualButton)

        val account = Screens.next() as FragmentActivity
        assertEquals(AccountInfoActivity::class.java, account.javaClass)
        account.type(R.id.account, "2002013")
        account.type(R.id.sum, "100")
        /** The accounts the server found for the number are offered; the user accepts the one shown. */
        fun acceptFound() {
            val before = account.supportFragmentManager.fragments.filterIsInstance<AisAccountsBottomFragment>()
            account.tap(R.id.nextButton)
            awaitMain { account.supportFragmentManager.fragments.any { it is AisAccountsBottomFragment && it.isResumed && it !in before } }
            assertEquals(true, Screens.visibleText(account).any { it.contains("Пушкина") })
            account.tap(R.id.acceptButton)
        }
        acceptFound()
        // a sum that matches no receipt of the account is refused; the right one goes on
        awaitMain { account.errorOf(R.id.sumLayout) == account.getString(R.string.user_verification_sum_hint) }
        account.type(R.id.sum, "500,00")
        acceptFound()

        val names = Screens.next()
        assertEquals(AccountTenantInfoActivity::class.java, names.javaClass)
        names.type(R.id.lastName, "Рябова")
        names.type(R.id.firstName, "Нина")
        names.type(R.id.email, "ryabova@example.com")
        names.tap(R.id.nextButton)

        val code = Screens.next()
        assertEquals(ConfirmCodeRegistrationActivity::class.java, code.javaClass)
        assertEquals(MainActivity::class.java, oldCode(code, phone).javaClass)
        assertEquals(listOf(106L), addressesOf(phone, null))
    }
}
