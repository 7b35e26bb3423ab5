package ru.velrefen.pay

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.awaitMain
import ru.velrefen.texts

/** G7: an address' payments screen, opened from its row of the bills summary: the charge details and paying from it. */
@RunWith(AndroidJUnit4::class)
class AddressPaymentsTest : ServerTest() {

    /** The user taps "Детализация", then the service [open]: the names of the charged services and the texts shown. */
    private fun chargeDetails(screen: Activity, open: String): Pair<List<String>, List<String>> {
        val tab = screen.findViewById<View>(R.id.btnDetail)
        awaitMain { screen.findViewById<View>(R.id.btnPayments).isSelected && tab.hasOnClickListeners() }
        // the tab shows as chosen when the settings come after the history: the user switches to another tab first
        if (tab.isSelected) screen.findViewById<View>(R.id.btnTariff).performClick()
        tab.performClick()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_detail)
        row(list) { open in texts(it) }.performClick()
        val rows = rowTexts(list)
        return rows.filter { it.size == 1 }.map { it[0] }.drop(1) to rows.flatten()
    }

    @Test
    fun chargeDetailsAreTheAccountsLastChargedMonth() {
        val main = openBills()
        // Квартира 5: its March receipt, the meters read in March at their tariffs, the upkeep the rest
        val (services, shown) = chargeDetails(openPayments(main, 0), "Холодное водоснабжение")
        assertEquals(listOf("Холодное водоснабжение", "Горячее водоснабжение", "Электроэнергия (день)", "Электроэнергия (ночь)",
            "Содержание жилого помещения"), services)
        assertTrue(shown.toString(), shown.containsAll(listOf("0701", "123.456", "6.456 м³", "49.63", "320.41")))
        // Квартира 6 has no meters: its March receipt is all upkeep
        val (other, otherShown) = chargeDetails(openPayments(main, 2), "Содержание жилого помещения")
        assertEquals(listOf("Содержание жилого помещения"), other)
        assertTrue(otherShown.toString(), otherShown.contains("1200.00"))
    }

    @Test
    fun aRepairDebtIsPaidAsRepair() {
        val screen = openPayments(openBills(), 1) as FragmentActivity
        row(screen.findViewById(R.id.recycler_view)) { it.findViewById<View?>(R.id.pay_button) != null }.findViewById<View>(R.id.pay_button).performClick()
        var sheet: View? = null
        awaitMain { sheet = screen.supportFragmentManager.findFragmentByTag("PAYMENT_BOTTOM_TAG")?.view; sheet?.findViewById<View>(R.id.confirm_payment_button)?.isEnabled == true }
        assertEquals("820", sheet!!.findViewById<android.widget.EditText>(R.id.edit_text_payment_value).text.toString())
        sheet!!.findViewById<View>(R.id.confirm_payment_button).performClick()
        val page = payInWidget(nextScreen())
        assertTrue(page, page.contains("<p id=\"title\">Оплата капитального ремонта</p>") && page.contains("820.00"))
    }
}
