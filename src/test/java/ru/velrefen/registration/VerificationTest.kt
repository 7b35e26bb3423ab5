package ru.velrefen.registration

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.verification.AuthUserVerificationActivity
import ru.velrefen.awaitMain
import ru.velrefen.domain.models.ConfigurationItemsList
import ru.velrefen.openMain
import ru.velrefen.signInTenant

/** B4: a signed-in tenant whose address is not verified yet confirms it with the data of a receipt. */
@RunWith(AndroidJUnit4::class)
class VerificationTest : ServerTest() {

    @Test
    fun anUnverifiedTenantVerifiesByReceiptDataFromTheBills() {
        signInTenant("79003330031", "Verify31!")
        val main = openMain() as FragmentActivity
        // the meters, which read the user's own record, count the tenant as unverified as the bills do
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_counters
        awaitMain { main.findViewById<View>(R.id.layoutProfileNotVerified)?.isShown == true }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_bills
        awaitMain { main.findViewById<View>(R.id.summary_verification_button)?.isShown == true }
        main.findViewById<View>(R.id.summary_verification_button).performClick()

        val started = Screens.nextIntent()!!
        val form = Screens.start(started)
        assertEquals(AuthUserVerificationActivity::class.java, form.javaClass)
        form.type(R.id.account, "2002013")
        // a sum that matches no receipt: the server's answer is shown and the form stays
        form.type(R.id.sum, "100")
        form.tap(R.id.nextButton)
        awaitMain { dialogText().any { it.contains("не совпадают") } }
        assertTrue(!form.isFinishing)
        form.type(R.id.sum, "500")
        form.tap(R.id.nextButton)
        awaitMain { form.isFinishing }
        returnResult(main, form, started)

        // the bills show the addresses again, and the server counts the tenant as verified
        awaitMain { !main.findViewById<View>(R.id.summary_verification).isShown }
        var list: ConfigurationItemsList? = null
        ru.velrefen.data.models.ConfigurationItemInfoModel().loadConfigurationItemsList({ list = it }) { throw AssertionError(it.message) }
        awaitMain { list != null }
        assertTrue(list!!.isVerified)
    }
}
