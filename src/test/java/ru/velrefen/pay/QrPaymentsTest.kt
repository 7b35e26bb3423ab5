/*
 * Drives the QR tab of the bills section and the QR payment screens that follow it, taking each
 * newly started activity in turn. A scanned receipt is fed straight into
 * QrScannerActivity.handleResult as a ZXing Result, so no camera is involved. The fields of the
 * new-receipt screen are then checked against that payload. After paying in the widget, each
 * activity's result is handed back down the chain (widget, receipt, scanner, main) before the
 * tab's list is checked for the new payment. Further cases cover the typed-requisites form's
 * validation and paying a scanned receipt without signing in.
 */
package ru.velrefen.pay

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity
import ru.velrefen.app.screens.payment_widget.qr.PaymentQrWidgetActivity
import ru.velrefen.app.screens.qr.QrReceiptActivity
import ru.velrefen.app.screens.qr.new_receipt.QrNewReceiptActivity
import ru.velrefen.app.screens.qr.payments.QrPaymentsListFragment
import ru.velrefen.app.screens.qr.scanner.QrScannerActivity
import ru.velrefen.awaitMain
import ru.velrefen.texts

/** G12 and G13: the QR tab's payments and receipts, and paying a receipt by its QR code. */
@RunWith(AndroidJUnit4::class)
class QrPaymentsTest : ServerTest() {

    /**
     * Returns the main activity along with the QR tab fragment, because the scanning case has to
     * hand the last result back to main.
     */
    private fun qrTab() = openBills().let { main -> main to openTab(main, main.getString(R.string.bills_tab_qr), QrPaymentsListFragment::class.java) }

    @Test
    fun qrPaymentOpensItsReceiptWithPayerAndRecipient() {
        val (_, tab) = qrTab()
        // The payment is picked by its personal account number text and tapped to open its
        // receipt.
        row(tab.requireView().findViewById(R.id.recycler_view)) { "77-555" in texts(it) }.performClick()
        val receipt = Screens.next() as QrReceiptActivity
        val shown = texts(receipt.window.decorView)
        // The receipt must show the payer's name together with the recipient's name and bank
        // requisites.
        assertTrue(shown.toString(), shown.containsAll(listOf("Иванов Иван Иванович", "ООО «Экосервис»", "7700000099", "40702810000000000099", "044525225")))
        // the month header and "Период" show the period paid for
        assertEquals(shown.toString(), 2, shown.count { it == "Февраль 2025" })
    }

    @Test
    fun scannedReceiptIsPaidThroughTheWidgetAndShowsInTheQrPayments() {
        val (main, tab) = qrTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Row count before the scan, so the new payment can be checked as exactly one more row.
        val before = rowTexts(list).size
        tab.requireView().findViewById<View>(R.id.qr_scan_button).performClick()
        val scanner = Screens.next() as QrScannerActivity
        // The payload carries Sum=123456 and paymPeriod=1124. The assertions below expect the form
        // to show 1234.56 and the list row to show "Ноябрь 2024".
        scanner.handleResult(Result("ST00012|Name=ООО «Водоканал»|PersonalAcc=40702810000000000777|BankName=ПАО «Банк»|BIC=044525225" +
            "|CorrespAcc=30101810400000000225|PayeeINN=7700000777|Sum=123456|Purpose=Водоснабжение|PersAcc=88-123|LastName=Петров|paymPeriod=1124", null, null, BarcodeFormat.QR_CODE))
        val receipt = nextScreen() as QrNewReceiptActivity
        val recipient = receipt.findViewById<EditText>(R.id.qr_recipient)
        // The recipient field is filled only after the payload is handled, so the fields are read
        // after it is non-empty.
        awaitMain { recipient.text.isNotEmpty() }
        assertEquals("ООО «Водоканал»", recipient.text.toString())
        assertEquals("1234.56", receipt.findViewById<EditText>(R.id.qr_sum).text.toString())

        receipt.findViewById<View>(R.id.qr_pay_button).performClick()
        val widget = nextScreen() as PaymentQrWidgetActivity
        assertTrue(payInWidget(widget).contains("1234.56"))
        // The widget's own result code must already be success before that result is passed back.
        assertEquals(PaymentBaseWidgetActivity.RESULT_PAYMENT_SUCCEEDED, org.robolectric.Shadows.shadowOf(widget).resultCode)
        // Results are returned in reverse order of opening, each to the screen that started it.
        // The tab's list is checked only after main has received its result.
        returnResult(widget, receipt)
        returnResult(receipt, scanner)
        returnResult(scanner, main)
        assertTrue(texts(row(list) { "88-123" in texts(it) }).contains("Ноябрь 2024"))
        assertEquals(before + 1, rowTexts(list).size)
    }

    @Test
    fun typedReceiptTakesTheCompanyRequisitesAndIsNotPaidWithoutSumOrInn() {
        val (_, tab) = qrTab()
        tab.requireView().findViewById<View>(R.id.qr_requisites_button).performClick()
        val receipt = Screens.next() as QrNewReceiptActivity
        val recipient = receipt.findViewById<EditText>(R.id.qr_recipient)
        awaitMain { recipient.text.isNotEmpty() }
        // Without a scan, the typed form starts pre-filled with the company's requisites; the test
        // waits for the recipient before reading them.
        assertEquals("ООО «Велрефен Сервис»", recipient.text.toString())
        assertEquals("7700000001", receipt.findViewById<EditText>(R.id.qr_inn).text.toString())

        // An empty INN and a zero sum must each put an error on their own field.
        receipt.findViewById<EditText>(R.id.qr_inn).setText("")
        receipt.findViewById<EditText>(R.id.qr_sum).setText("0")
        receipt.findViewById<View>(R.id.qr_pay_button).performClick()
        assertTrue(receipt.findViewById<EditText>(R.id.qr_inn).error != null)
        assertTrue(receipt.findViewById<EditText>(R.id.qr_sum).error != null)
        // No activity may be started within one second of the refused tap.
        assertEquals(null, Screens.nextIntent(1_000))
    }

    @Test
    fun withoutSignInAScannedReceiptIsPaidThroughTheInstancesWidget() {
        // Launches the app signed out; the phone screen's pay-receipt entry leads to the scanner
        // with no account.
        Screens.launch()
        val phone = Screens.next() as PhoneActivity
        phone.findViewById<View>(R.id.viewPayReceipt).performClick()
        val scanner = Screens.next() as QrScannerActivity
        scanner.handleResult(Result("ST00012|Name=ООО «Лифт»|PersonalAcc=40702810000000000555|BankName=ПАО «Банк»|BIC=044525225" +
            "|CorrespAcc=30101810400000000225|PayeeINN=7700000555|Sum=50000|PersAcc=99-1", null, null, BarcodeFormat.QR_CODE))
        val receipt = nextScreen() as QrNewReceiptActivity
        receipt.findViewById<View>(R.id.qr_pay_button).performClick()
        val widget = nextScreen()
        // Signed out, the widget is given an instance URL extra, and the test checks only that it
        // starts with http.
        assertTrue(widget.intent.getStringExtra(PaymentQrWidgetActivity.EXTRA_INSTANCE_URL)!!.startsWith("http"))
        // Sum=50000 in this payload is expected to reach the widget as 500.00.
        assertTrue(payInWidget(widget).contains("500.00"))
        assertEquals(PaymentBaseWidgetActivity.RESULT_PAYMENT_SUCCEEDED, org.robolectric.Shadows.shadowOf(widget).resultCode)
    }
}
