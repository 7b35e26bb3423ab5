// In the summary's package: the summary screen calls its controller's package-level methods (onSinglePay...).
package ru.velrefen.app.screens.bills.finance_summary

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.TestServer
import ru.velrefen.awaitMain
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.pay.Shown
import ru.velrefen.pay.nextScreen
import ru.velrefen.pay.openBills
import ru.velrefen.pay.openTab
import ru.velrefen.pay.payInWidget
import ru.velrefen.pay.returnResult
import ru.velrefen.pay.row
import ru.velrefen.signInTenant
import ru.velrefen.texts

/** G2, G5, G8: the finance summary, the payment panel and the provider's widget, as the screens drive them. */
@RunWith(AndroidJUnit4::class)
class PayDebtTest : ServerTest() {

    private fun summary(): Pair<SummaryController<SummaryViewOperations>, Shown<SummaryViewOperations>> {
        val shown = Shown(SummaryViewOperations::class.java)
        val controller = SummaryController<SummaryViewOperations>()
        controller.onTakeView(shown.view, false)
        return controller to shown
    }

    @Suppress("UNCHECKED_CAST")
    private fun addresses(shown: Shown<SummaryViewOperations>) =
        (shown.await("showAddresses")[0] as List<Any>).filterIsInstance<ConfigurationItem>()

    @Test
    fun summaryListsEachAddressWithItsDebts() {
        signInTenant()
        val items = addresses(summary().second)
        assertEquals(2, items.size)
        assertTrue(items.all { it.personalAccount != null })
    }

    /** The Addresses tab of the bills section; the user taps the "Pay" button [pay] finds in its list. The sheet opens pre-filled. */
    private fun sheetFromAddresses(phone: String, password: String, pay: (RecyclerView) -> View): Pair<FragmentActivity, View> {
        val main = openBills(phone, password)
        val summary = openTab(main, main.getString(R.string.bills_tab_summary), SummaryFragment::class.java)
        pay(summary.requireView().findViewById(R.id.recycler_view)).findViewById<View>(R.id.month_receipt).performClick()
        var sheet: View? = null
        awaitMain { sheet = summary.childFragmentManager.findFragmentByTag("PAYMENT_BOTTOM_TAG")?.view; sheet?.findViewById<View>(R.id.confirm_payment_button)?.isEnabled == true }
        return main to sheet!!
    }

    private fun sumShown(sheet: View) = sheet.findViewById<EditText>(R.id.edit_text_payment_value).text.toString()

    /** "Оплатить" as the sheet shows it, paid in the widget asking [sum]: the server's [balance] of address [itemId] is cleared. */
    private fun payAsShown(main: FragmentActivity, sheet: View, sum: String, itemId: Long, balance: String) {
        sheet.findViewById<View>(R.id.confirm_payment_button).performClick()
        val widget = nextScreen()
        val html = payInWidget(widget)
        assertTrue(html, html.contains(sum))
        returnResult(widget, main)
        @Suppress("UNCHECKED_CAST")
        val item = (TestServer.state("items") as Map<Long, JsonObject>)[itemId]!!
        assertEquals(0.0, item.getAsJsonObject("personalAccount").get(balance).asDouble, 0.001)
    }

    @Test
    fun theUtilitiesDebtPaidAsTheSheetShowsItIsCleared() {
        val (main, sheet) = sheetFromAddresses("79001110001", "Profile1!") { list -> row(list) { texts(it).contains("-640,00 ₽") } }
        assertEquals("640", sumShown(sheet))
        payAsShown(main, sheet, "640.00", 107L, "utilitiesBalance")
    }

    @Test
    fun theRepairDebtOfAllAddressesIsPaidAsTheSheetShowsItWithTheTerminalsCommission() {
        // both addresses' debts in one banner: its second card pays the repair debts of all addresses
        val (main, sheet) = sheetFromAddresses("79001234567", "Passw0rd!") { list ->
            val card = row(list) { it.findViewById<View?>(R.id.debts_banner_container) != null }.findViewById<ViewGroup>(R.id.debts_banner_container).getChildAt(1)
            assertTrue(texts(card).toString(), texts(card).contains("-820,00 ₽"))
            card
        }
        assertEquals("820", sumShown(sheet))
        awaitMain { texts(sheet).any { it.startsWith("Комиссия") } }
        assertEquals("Комиссия за платёж 1%, но не менее 10 ₽", texts(sheet).first { it.startsWith("Комиссия") })
        payAsShown(main, sheet, "820.00", 101L, "repairsBalance")
    }
}
