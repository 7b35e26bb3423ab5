/*
 * Opens a service request's bills by calling MainActivity.showScreen with request 601, as the
 * request's payments button would. Bill №С-503 is then paid through InvoicePaymentActivity and the
 * widget. Results pass back from the widget to the payment screen and then to main, and the bill
 * counts as paid once its pay button is GONE. Finally, the payment is looked up in the payments
 * history opened from the bills section.
 */
package ru.velrefen.pay

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens._base.PlaceholderFragment.NavigationFragmentScreen
import ru.velrefen.app.screens.invoice.payment.InvoicePaymentActivity
import ru.velrefen.app.screens.invoice.request.RequestInvoicesFragment
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity
import ru.velrefen.awaitMain
import ru.velrefen.texts

/** G11: the bills of one service request, opened as the request's "payments" button opens them, paid, and in the payment history. */
@RunWith(AndroidJUnit4::class)
class RequestBillsTest : ServerTest() {

    @Test
    fun requestsBillIsPaidAndShownPaidAndInItsAddressPayments() {
        val main = openBills() as MainActivity
        main.showScreen(NavigationFragmentScreen.FRAGMENT_REQUEST_PAYMENTS, Bundle().apply { putLong("RequestId", 601L) })
        val screen = main.supportFragmentManager.findFragmentById(R.id.main_container) as RequestInvoicesFragment
        val list = screen.requireView().findViewById<RecyclerView>(R.id.request_info_list)
        // The request's other bill, №С-502, must be listed as well.
        assertTrue(rowTexts(list).flatten().contains("№С-502"))
        val bill = row(list) { "№С-503" in texts(it) }
        // The bill's amount is accepted with or without a grouping space.
        assertTrue(texts(bill).toString(), texts(bill).any { it.contains("1 200") || it.contains("1200") })

        bill.findViewById<View>(R.id.invoice_payment).performClick()
        val payment = Screens.next() as InvoicePaymentActivity
        payment.findViewById<View>(R.id.invoice_payment_button).performClick()
        val widget = Screens.next()
        payInWidget(widget)
        returnResult(widget, payment)
        // The invoice screen must pass on the widget's success as its own result before main
        // receives it.
        assertEquals(PaymentBaseWidgetActivity.RESULT_PAYMENT_SUCCEEDED, org.robolectric.Shadows.shadowOf(payment).resultCode)
        returnResult(payment, main)
        awaitMain { row(list) { "№С-503" in texts(it) }.findViewById<View>(R.id.invoice_payment).visibility == View.GONE }

        // back in the bills section, the payments of the bill's address list it, paid today
        main.onBackPressed()
        // Back must leave the request bills screen and restore the bills section with its tabs
        // before the payments are opened.
        awaitMain { main.supportFragmentManager.findFragmentById(R.id.main_container) !is RequestInvoicesFragment && tabs(main).tabCount > 0 }
        val history = openPayments(main).findViewById<RecyclerView>(R.id.recycler_view_detail)
        // Today's date in the dd.MM.yyyy form that the paid row's text is expected to start with.
        val today = java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date())
        row(history) { r -> "Оплачен" in texts(r) && texts(r).any { it.startsWith(today) } }
    }
}
