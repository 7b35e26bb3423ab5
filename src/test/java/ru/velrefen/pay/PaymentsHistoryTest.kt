package ru.velrefen.pay

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.payment.PaymentsViewOperations
import ru.velrefen.app.screens.payment.utilities.UtilitiesPaymentsController
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.adapter_items.AddressPaymentInfo
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo

/** G7 and G14: one account's payment history with its auto-payment, as the utilities payments screen drives it. */
@RunWith(AndroidJUnit4::class)
class PaymentsHistoryTest : ServerTest() {

    private fun open(): Pair<UtilitiesPaymentsController<PaymentsViewOperations>, Shown<PaymentsViewOperations>> {
        signIn()
        val shown = Shown(PaymentsViewOperations::class.java)
        val controller = UtilitiesPaymentsController<PaymentsViewOperations>(address(101))
        controller.onTakeView(shown.view, false)
        return controller to shown
    }

    @Test
    fun historyShowsTheBalanceTheAutoPaymentAndThePayments() {
        val (controller, shown) = open()
        @Suppress("UNCHECKED_CAST")
        val page = shown.await("addItems")[0] as List<Payment>
        val header = controller.getItems(page)[0] as AddressPaymentInfo
        assertEquals(Math.round(address(101).personalAccount.utilitiesBalance * 100), header.sum)
        val rows = controller.getPaymentsItems()
        assertTrue(rows[0] is AutoPaymentInfo)
        assertTrue(rows.any { it is Payment && it.transactionalId == "tx-4101" && it.paymentSum == 318040L })
    }

    @Test
    fun autoPaymentIsSwitchedOnAndOffOnTheServer() {
        val (controller, shown) = open()
        shown.await("addItems")
        controller.onAutoPaymentSwitched(true)
        assertTrue((shown.await("updateAutoPayment")[0] as AutoPayment).isOn)
        assertTrue(address(101).personalAccount.autoPaymentUtilities.isOn)

        shown.calls.clear()
        controller.onAutoPaymentSwitched(false)
        assertTrue(shown.has("showAutoPaymentCancelConfirmation"))
        controller.onAutoPaymentCancelConfirmClicked()
        assertEquals(false, (shown.await("updateAutoPayment")[0] as AutoPayment).isOn)
        assertEquals(false, address(101).personalAccount.autoPaymentUtilities.isOn)
    }
}
