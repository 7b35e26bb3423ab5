// In the summary's package: the summary screen calls its controller's package-level methods (onSinglePay...).
package ru.velrefen.app.screens.bills.finance_summary

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.payment.bottom.PaymentBottomController
import ru.velrefen.app.screens.payment.bottom.PaymentBottomViewOperations
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetViewOperations
import ru.velrefen.app.screens.payment_widget.single_utilities.PaymentSingleUtilitiesWidgetController
import ru.velrefen.awaitMain
import ru.velrefen.data.models.PaymentModel
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.pay.Shown
import ru.velrefen.pay.signIn
import ru.velrefen.pay.tapWidgetLink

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
        signIn()
        val items = addresses(summary().second)
        assertEquals(2, items.size)
        assertTrue(items.all { it.personalAccount != null })
    }

    @Test
    fun payingPartOfAUtilitiesDebtThroughTheWidgetLowersItAndShowsInTheHistory() {
        signIn()
        val (summary, summaryShown) = summary()
        val item = addresses(summaryShown).first { it.personalAccount.utilitiesBalance < 0 }
        val debtBefore = item.personalAccount.utilitiesBalance

        // the user taps "Pay" on the address' utilities row: the payment panel opens
        summary.onSinglePay(item, PaymentInfo.Type.UTILITIES)
        val open = summaryShown.await("openSinglePaymentDetails")
        val panel = Shown(PaymentBottomViewOperations::class.java)
        val bottom = PaymentBottomController<PaymentBottomViewOperations>()
        bottom.onTakeView(panel.view, false)
        bottom.setPaymentBaseInfo(open[0] as PaymentInfo)
        bottom.setAutoPayment(open[1] as AutoPayment?)
        bottom.setConfigurationItem(open[2] as ConfigurationItem)
        bottom.init()
        panel.await("showCommission")
        bottom.setNewSum("100,50")
        bottom.onPayClicked()
        val pay = panel.await("showPayScreen")

        // the widget screen asks the provider for its page; the user pays on it
        val widgetShown = Shown(PaymentBaseWidgetViewOperations::class.java)
        val widget = PaymentSingleUtilitiesWidgetController<PaymentBaseWidgetViewOperations>()
        widget.setPaymentInfo(pay[0] as PaymentInfo)
        widget.setConfigurationItem(pay[1] as ConfigurationItem)
        widget.onTakeView(widgetShown.view, false)
        val html = widgetShown.await("showWidget")[0] as String
        assertTrue(html, html.contains("100.50"))
        assertTrue(tapWidgetLink(html, "pay-link").contains("success.payments.example"))
        widget.onPaymentSucceeded()

        summaryShown.calls.clear()
        summary.refresh()
        val after = addresses(summaryShown).first { it.id == item.id }
        assertEquals(debtBefore + 100.5, after.personalAccount.utilitiesBalance, 0.001)
        var history: List<Payment>? = null
        PaymentModel().loadPayments(item.personalAccount.id, "UTILITIES", 0, 20, { p, _ -> history = p }) { throw AssertionError(it.message) }
        awaitMain { history != null }
        assertTrue(history!!.any { it.paymentSum == 10050L })
    }
}
