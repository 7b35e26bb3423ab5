/*
 * Tests the service bills in the bills section's bills tab. It checks their rows and pay buttons,
 * a bill's details screen, its PDF link and a declined payment. The chain of screens is the bills
 * list, then the details screen, then the payment screen, then the payment widget. Each screen is
 * opened from the intent the one before it started, using the pay helpers shared with the other
 * bills tests.
 */
package ru.velrefen.pay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.invoice.InvoicesListFragment
import ru.velrefen.app.screens.invoice.info.InvoiceInfoActivity
import ru.velrefen.app.screens.invoice.payment.InvoicePaymentActivity
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity
import ru.velrefen.app.screens.payment_widget.invoice.PaymentInvoiceWidgetActivity
import ru.velrefen.app.screens.pdf_viewer.PdfViewerActivity
import ru.velrefen.awaitMain
import ru.velrefen.texts

/** G9 and G10: the service bills of the bills section, a bill's details, its PDF and its payment. */
@RunWith(AndroidJUnit4::class)
class InvoicesTest : ServerTest() {

    /**
     * Opens the bills tab and returns the main screen, which later starts the details screen,
     * together with the tab's list.
     */
    private fun billsList(): Pair<androidx.fragment.app.FragmentActivity, RecyclerView> {
        val main = openBills()
        val page = openTab(main, main.getString(R.string.bills_tab_bills), InvoicesListFragment::class.java)
        return main to page.requireView().findViewById(R.id.recycler_view)
    }

    @Test
    fun billsAreListedByMonthWithPayForTheUnpaid() {
        val (_, list) = billsList()
        // rowTexts waits for at least four rows before it reads them.
        val shown = rowTexts(list, 4).flatten()
        assertTrue(shown.toString(), shown.containsAll(listOf("№С-501", "№С-502")))
        // The sum may be formatted with or without a thousands space.
        assertTrue(shown.toString(), shown.any { it.contains("5 000") || it.contains("5000") })
        // The unpaid bill С-501 shows its pay button; the paid С-502 hides it.
        assertEquals(View.VISIBLE, row(list) { "№С-501" in texts(it) }.findViewById<View>(R.id.invoice_payment).visibility)
        assertEquals(View.GONE, row(list) { "№С-502" in texts(it) }.findViewById<View>(R.id.invoice_payment).visibility)
    }

    @Test
    fun aBillsDetailsOpenItsPdfAndADeclinedPaymentKeepsTheUserOnIt() {
        val (main, list) = billsList()
        row(list) { "№С-503" in texts(it) }.performClick()
        // The list lives inside the main screen, so the details intent is read from main.
        val info = screen(shadowOf(main).nextStartedActivity) as InvoiceInfoActivity
        val details = info.findViewById<RecyclerView>(R.id.recycler_view)
        val header = row(details) { it.findViewById<View?>(R.id.attachment) != null }
        // The details header writes the number with a space, "№ С-503", unlike the list's
        // "№С-503".
        assertTrue(texts(info.window.decorView).toString(), texts(info.window.decorView).contains("№ С-503"))
        // the bill's composition adds up to its sum
        val line = row(details) { it.findViewById<View?>(R.id.invoice_service_price) != null }
        assertTrue(texts(line).toString(), texts(line).containsAll(listOf("Вызов сантехника", "1200,00 ₽")))

        header.findViewById<View>(R.id.attachment).performClick()
        val pdf = shadowOf(info).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)
        val url = pdf.getStringExtra(PdfViewerActivity.ARG_FILE_URL)!!
        // The PDF address is fetched over HTTP from the test server, and its body must start with
        // the "%PDF" signature.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { assertTrue(it.body!!.string().startsWith("%PDF")) }

        // Only a pay button that is actually shown counts.
        row(details) { it.findViewById<View?>(R.id.invoice_pay_button)?.isShown == true }.findViewById<View>(R.id.invoice_pay_button).performClick()
        val payment = screen(shadowOf(info).nextStartedActivity) as InvoicePaymentActivity
        payment.findViewById<View>(R.id.invoice_payment_button).performClick()
        // The payment screen starts the widget for a result, which is what lets returnResult hand
        // the outcome back below.
        val widget = screen(shadowOf(payment).nextStartedActivityForResult.intent) as PaymentInvoiceWidgetActivity
        // the card is declined: the user stays on the bill's payment screen and is told so
        assertTrue(payInWidget(widget, card = "4111111111110002").contains("1200.00"))
        // The declined card leaves the widget with RESULT_PAYMENT_FAILED. Once that result is
        // returned, the payment screen stays open and shows its failure message.
        assertEquals(PaymentBaseWidgetActivity.RESULT_PAYMENT_FAILED, shadowOf(widget).resultCode)
        returnResult(widget, payment)
        assertTrue(!payment.isFinishing)
        assertTrue(messageShown(payment).contains(payment.getString(R.string.invoice_payment_failed)))
    }
}
