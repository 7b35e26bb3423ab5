/*
 * Tests Google Pay in the payment sheet. The static PaymentsClient.testPaymentDataJson decides
 * whether Google Pay is ready and what payment data it returns. When it is null, the button stays
 * hidden. When it holds JSON, the button appears and paying sends that data's token to the test
 * server. The toggle list saved in LocalRepository switches on the payment mode that offers Google
 * Pay. Each test builds the sheet through the bills section or the dashboard, pays, and looks for
 * the success dialog.
 */
package ru.velrefen.pay

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.PaymentModel
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.DebtsList
import ru.velrefen.domain.models.Toggle
import ru.velrefen.main.dashboard
import ru.velrefen.main.dashboardItems
import ru.velrefen.main.dashboardRow

/** G6: Google Pay in the payment sheet of an account's payments screen, reached from the bills section. */
@RunWith(AndroidJUnit4::class)
class GooglePayTest : ServerTest() {

    /**
     * Because the payment data is a shared static value, it is cleared after each test. The next
     * test then starts from the not-ready state unless it sets the data itself.
     */
    @After
    fun notReady() {
        PaymentsClient.testPaymentDataJson = null
    }

    /** The user opens the utilities of the first address from the bills section and taps "Pay" there. */
    private fun paymentSheet(): Pair<FragmentActivity, View> {
        // The toggle is saved after the bills section opens but before the payments screen opens,
        // so the screen reads the enabled mode when it starts.
        val main = openBills()
        // Google Pay is offered in the Moe payment mode only.
        LocalRepository.getInstance().saveToggleList(listOf(Gson().fromJson("{name:'PAYMENT_MOE',enabled:true}", Toggle::class.java)))
        val payments = openPayments(main) as ru.velrefen.app.screens.payment.PaymentsActivity
        val header = rowAt(payments.findViewById<RecyclerView>(R.id.recycler_view), 0)
        header.findViewById<View>(R.id.pay_button).performClick()
        // Confirm becoming enabled is the sign that the sheet has loaded its data.
        val sheet = payments.supportFragmentManager.findFragmentByTag("PAYMENT_BOTTOM_TAG")!!.requireView()
        awaitMain { sheet.findViewById<View>(R.id.confirm_payment_button).isEnabled }
        return payments to sheet
    }

    @Test
    fun notReadyGooglePayStaysHiddenAndTheCardPaymentRemains() {
        val (_, sheet) = paymentSheet()
        // With no payment data set, the Google Pay button stays gone, while the card payment
        // button is still offered.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.google_pay_button).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.confirm_payment_button).visibility)
    }

    @Test
    fun googlePayTokenIsPaidOnTheServerAndTheSuccessIsShown() {
        // This JSON is the payment data Google Pay answers with. The server is expected to accept
        // its gateway token.
        PaymentsClient.testPaymentDataJson =
            """{"apiVersion":2,"apiVersionMinor":0,"paymentMethodData":{"type":"CARD","tokenizationData":{"type":"PAYMENT_GATEWAY","token":"gpay-token-1"}}}"""
        val (payments, sheet) = paymentSheet()
        val button = sheet.findViewById<View>(R.id.google_pay_button)
        awaitMain { button.visibility == View.VISIBLE }
        // The sum is typed with a comma as the decimal separator.
        sheet.findViewById<android.widget.EditText>(R.id.edit_text_payment_value).setText("123,45")
        button.performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCloseDialogPay) != null }

        var history: List<Payment>? = null
        // The history is read straight from the server through PaymentModel: first page, 20 items,
        // and any error fails the test.
        PaymentModel().loadPayments(address(101).personalAccount.id, "UTILITIES", 0, 20, { p, _ -> history = p }) { throw AssertionError(it.message) }
        awaitMain { history != null }
        // The typed 123,45 must appear in the history as 12345, that is, counted in hundredths.
        assertTrue(history!!.any { it.paymentSum == 12345L })
        // Closing the success dialog finishes the payments screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCloseDialogPay).performClick()
        assertTrue(payments.isFinishing)
    }

    @Test
    fun googlePayInTheDashboardsSheetIsAnsweredThroughTheMainScreen() {
        PaymentsClient.testPaymentDataJson =
            """{"apiVersion":2,"apiVersionMinor":0,"paymentMethodData":{"type":"CARD","tokenizationData":{"type":"PAYMENT_GATEWAY","token":"gpay-token-2"}}}"""
        // A different user's dashboard is used. Here the sheet opens inside the main screen, so
        // its views are looked up on main, and the Google Pay answer comes back through that
        // screen.
        val main = dashboard("79007654321", "Secret123")
        LocalRepository.getInstance().saveToggleList(listOf(Gson().fromJson("{name:'PAYMENT_MOE',enabled:true}", Toggle::class.java)))
        awaitMain { main.dashboardItems().any { it is DebtsList } }
        main.dashboardRow { it is DebtsList }.findViewById<View>(R.id.pay_button).performClick()
        val button = main.findViewById<View>(R.id.google_pay_button)
        awaitMain { button.visibility == View.VISIBLE && main.findViewById<View>(R.id.confirm_payment_button).isEnabled }
        main.findViewById<android.widget.EditText>(R.id.edit_text_payment_value).setText("50")
        button.performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCloseDialogPay) != null }
    }
}
