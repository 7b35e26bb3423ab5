package ru.velrefen.profile

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.addpersonalaccount.AddPersonalAccountActivity
import ru.velrefen.awaitMain
import ru.velrefen.runMain

/** B6: another personal account added from the profile by its number and a receipt's sum. */
@RunWith(AndroidJUnit4::class)
class AddPersonalAccountTest : ServerTest() {

    /** The user fills the account number, the sum and picks a month on the add-account screen. */
    private fun fill(screen: Activity, account: String, sum: String) {
        screen.findViewById<android.widget.TextView>(R.id.account).text = account
        screen.findViewById<android.widget.EditText>(R.id.sum).text.run { clear(); append(sum) }
        screen.findViewById<android.view.View>(R.id.period).performClick()
        val months = screen.findViewById<ViewGroup>(R.id.sliding_parent).let { parent ->
            fun find(v: android.view.View): RecyclerView? = v as? RecyclerView
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(parent)!!
        }
        months.measure(0, 0); months.layout(0, 0, 1000, 2000)
        runMain(50)
        months.getChildAt(0).performClick()
        awaitMain { screen.findViewById<android.view.View>(R.id.nextButton).isEnabled }
    }

    @Test
    fun addedAccountShowsAmongTheProfilesAddresses() {
        val (main, profile) = openProfile(ACCOUNT_ADDED, "Profile4!")
        val rows = profile.requireView().findViewById<ViewGroup>(R.id.items_parent)
        assertEquals(1, rows.childCount)
        profile.tap(R.id.add_personal_account)
        val request = Screens.nextIntent()!!
        val screen = Screens.start(request)
        assertEquals(AddPersonalAccountActivity::class.java, screen.javaClass)
        // a comma can't be typed into the sum: the screen reads only a dot
        val sum = screen.findViewById<android.widget.EditText>(R.id.sum).apply { text.append("812,30") }
        assertEquals("81230", sum.text.toString())
        fill(screen, "1001023", "812.30")
        screen.findViewById<android.view.View>(R.id.nextButton).performClick()
        awaitMain { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        awaitMain { rows.childCount == 2 }
    }

    /** A sum that matches no receipt of the account is refused with the server's reason; the screen stays. */
    @Test
    fun wrongSumIsRefused() {
        val (_, profile) = openProfile()
        profile.tap(R.id.add_personal_account)
        val screen = Screens.next()
        fill(screen, "1001023", "100")
        screen.findViewById<android.view.View>(R.id.nextButton).performClick()
        awaitDialog("Сумма не совпадает")
        assertTrue(!screen.isFinishing)
    }

    /** A lone dot in the sum is no sum: the screen stays and Next turns off. */
    @Test
    fun aDotAloneIsNoSum() {
        val (_, profile) = openProfile()
        profile.tap(R.id.add_personal_account)
        val screen = Screens.next()
        fill(screen, "1001023", "812.30")
        screen.findViewById<android.widget.EditText>(R.id.sum).text.run { clear(); append(".") }
        assertTrue(!screen.findViewById<android.view.View>(R.id.nextButton).isEnabled)
    }
}
