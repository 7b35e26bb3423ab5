/*
 * Checks which tabs the bills section shows, and how server properties remove tabs and hide the
 * tab bar.
 */
package ru.velrefen.pay

import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.invoice.InvoicesListFragment

/** G1: the bills section's tabs, as the server's properties set them. */
@RunWith(AndroidJUnit4::class)
class BillsTabsTest : ServerTest() {

    @Test
    fun billsSectionShowsAddressesBillsAndQrTabs() {
        val main = openBills()
        val tabs = tabs(main)
        assertEquals(listOf(main.getString(R.string.bills_tab_summary), main.getString(R.string.bills_tab_bills), main.getString(R.string.bills_tab_qr)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.VISIBLE, tabs.visibility)
    }

    @Test
    fun tabsTheServerSwitchesOffAreAbsent() = withProperties("isAddressesActive" to false, "isOpenRequisiteActive" to false) {
        val main = openBills()
        val tabs = tabs(main)
        assertEquals(listOf(main.getString(R.string.bills_tab_bills)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // With a single tab left, the bar is hidden.
        assertEquals(View.GONE, tabs.visibility)
        // The remaining bills tab must still open its list fragment.
        openTab(main, main.getString(R.string.bills_tab_bills), InvoicesListFragment::class.java)
    }
}
