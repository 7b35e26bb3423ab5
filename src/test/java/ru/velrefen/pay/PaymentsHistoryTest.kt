/*
 * Checks the utilities payments screen in two ways. The first goes through the real
 * PaymentsActivity, reading the header's balance, the opened history list and the sheet its repeat
 * button opens from the views. The second binds UtilitiesPaymentsController to a Shown proxy,
 * which records each view call so the test can wait for it by name. The auto-payment case calls
 * the controller's switch methods in the order the screen would, and clears the recorded calls
 * between switching on and switching off. It confirms each change by reloading address 101 from
 * the server.
 */
package ru.velrefen.pay

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.payment.PaymentsViewOperations
import ru.velrefen.app.screens.payment.utilities.UtilitiesPaymentsController
import ru.velrefen.awaitMain
import ru.velrefen.data.models.PaymentModel
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.Payment
import ru.velrefen.signInTenant
import ru.velrefen.texts

/** G7 and G14: one account's payment history with its auto-payment, on the utilities payments screen. */
@RunWith(AndroidJUnit4::class)
class PaymentsHistoryTest : ServerTest() {

    /**
     * Signs in first, because the controller is built from address 101 as address() loads it from
     * the server. onTakeView then binds the proxy view, so every later call the controller makes
     * on its view lands in shown.calls.
     */
    private fun open(): Pair<UtilitiesPaymentsController<PaymentsViewOperations>, Shown<PaymentsViewOperations>> {
        signInTenant()
        val shown = Shown(PaymentsViewOperations::class.java)
        val controller = UtilitiesPaymentsController<PaymentsViewOperations>(address(101))
        controller.onTakeView(shown.view, false)
        return controller to shown
    }

    @Test
    fun historyShowsTheBalanceTheAutoPaymentAndThePaymentsAndARepeatOffersThePaidSum() {
        val payments = openPayments(openBills()) as ru.velrefen.app.screens.payment.PaymentsActivity
        val header = rowAt(payments.findViewById(R.id.recycler_view), 0)
        assertTrue(texts(header).toString(), texts(header).contains("-3250,50 ₽"))
        // the user opens the payments under the header: the auto-payment, then the payments, each with "Повторить"
        payments.findViewById<View>(R.id.btnPayments).performClick()
        val list = payments.findViewById<RecyclerView>(R.id.recycler_view_detail)
        assertTrue(texts(rowAt(list, 0)).contains(payments.getString(R.string.auto_payment_title)))
        // The repeat button is taken from the row of the 3180,40 ₽ payment, so the sheet should be
        // pre-filled with that payment's sum.
        row(list) { texts(it).contains("3180,40 ₽") }.findViewById<View>(R.id.repeat_button).performClick()
        val sheet = payments.supportFragmentManager.findFragmentByTag("PAYMENT_BOTTOM_TAG")!!.requireView()
        // The confirm button is enabled only once the sheet has finished setting up, so the sum is
        // read after that.
        awaitMain { sheet.findViewById<View>(R.id.confirm_payment_button).isEnabled }
        // The field shows the repeated sum with a comma and without the trailing zero: 3180,40
        // becomes "3180,4".
        assertEquals("3180,4", sheet.findViewById<EditText>(R.id.edit_text_payment_value).text.toString())
    }

    @Test
    fun aPaymentWithKopecksKeepsItsSumInTheHistory() {
        // another tenant's account, so the other cases' account keeps its balance and history
        val payments = openPayments(openBills("79001110001", "Profile1!")) as ru.velrefen.app.screens.payment.PaymentsActivity
        rowAt(payments.findViewById(R.id.recycler_view), 0).findViewById<View>(R.id.pay_button).performClick()
        val sheet = payments.supportFragmentManager.findFragmentByTag("PAYMENT_BOTTOM_TAG")!!.requireView()
        awaitMain { sheet.findViewById<View>(R.id.confirm_payment_button).isEnabled }
        // A sum with kopecks typed with a comma; the history check below expects it back as
        // paymentSum 1999.
        sheet.findViewById<EditText>(R.id.edit_text_payment_value).setText("19,99")
        sheet.findViewById<View>(R.id.confirm_payment_button).performClick()
        payInWidget(nextScreen())

        var history: List<Payment>? = null
        // Reads the UTILITIES payments of address 107's account through PaymentModel rather than
        // from the screen. The error callback turns a failed load into a test failure.
        PaymentModel().loadPayments(address(107).personalAccount.id, "UTILITIES", 0, 20, { p, _ -> history = p }) { throw AssertionError(it.message) }
        awaitMain { history != null }
        assertTrue(history!!.map { it.paymentSum }.toString(), history!!.any { it.paymentSum == 1999L })
    }

    @Test
    fun autoPaymentIsSwitchedOnAndOffOnTheServer() {
        val (controller, shown) = open()
        // Waits for the first list to reach the view, so the switch is pressed on a loaded screen.
        shown.await("addItems")
        controller.onAutoPaymentSwitched(true)
        assertTrue((shown.await("updateAutoPayment")[0] as AutoPayment).isOn)
        // Reloading address 101 checks that the server kept the switch, not just the view.
        assertTrue(address(101).personalAccount.autoPaymentUtilities.isOn)

        // Cleared because await returns the first matching call. Without this, the await below
        // would find the update from switching on instead of the one from switching off.
        shown.calls.clear()
        controller.onAutoPaymentSwitched(false)
        // Switching off first asks the view for a confirmation. The update is awaited only after
        // the confirm click.
        assertTrue(shown.has("showAutoPaymentCancelConfirmation"))
        controller.onAutoPaymentCancelConfirmClicked()
        assertEquals(false, (shown.await("updateAutoPayment")[0] as AutoPayment).isOn)
        assertEquals(false, address(101).personalAccount.autoPaymentUtilities.isOn)
    }
}
