/*
 * Tests the service card against the test server. card() signs a tenant in, loads the full service
 * through the app's own data model, builds the intent the way the category list does and starts
 * the card, waiting until the service name is drawn. Each test then presses the order button
 * through order() and checks either the next queued screen intent or the records the server
 * replacement has stored. Tests that create something note the record count before ordering and
 * then wait for it to grow, because the request or invoice reaches the server asynchronously.
 */
package ru.velrefen.services

import android.app.Activity
import android.widget.EditText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.payment_widget.invoice.PaymentInvoiceWidgetActivity
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity
import ru.velrefen.app.screens.requests.new_request.RequestSuccessDialog
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.app.screens.time_picker.TimeSlotPickerActivity
import ru.velrefen.awaitMain
import ru.velrefen.domain.models.TimeSlot
import ru.velrefen.helpers.ScreensHelper
import ru.velrefen.signInTenant
import ru.velrefen.texts

/** I6: the card of a service, opened as the category screen opens it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class ServiceCardTest : ServerTest() {

    private fun card(serviceId: Long, phone: String = TENANT, password: String = PASSWORD, withAddress: Boolean = true): Activity {
        signInTenant(phone, password)
        var service: ru.velrefen.domain.models.Service? = null
        // The success callback fills service, and the error callback throws an AssertionError
        // carrying the server's message.
        ru.velrefen.data.models.ServiceModel().getServiceFullInfo(serviceId, { service = it }) { throw AssertionError(it.message) }
        // Blocks until the callback has delivered the service, so the non-null assertion on the
        // next lines holds.
        awaitMain { service != null }
        // TENANT gets its first address, 131; any other phone (here only DEBTOR) gets 133, its
        // single address.
        val address = address(if (phone == TENANT) 131 else 133)
        val intent = ScreensHelper.getServiceInfoIntent(Screens.app, service!!, address, "SOURCE_SERVICES_LIST")
        // With withAddress = false the card gets no address extra and has to find one itself,
        // which cardWithoutAddressOrdersForTheBasicAddress relies on.
        if (!withAddress) intent.removeExtra(ServiceInfoActivity.EXTRA_ADDRESS)
        val card = Screens.start(intent)
        // Waiting for the name ensures the card has finished loading before any button is touched.
        awaitText({ card.window.decorView }, service!!.name!!)
        return card
    }

    /** The user taps the order button, which reads [label]. */
    private fun order(card: Activity, label: String) {
        val button = card.findViewById<android.widget.TextView>(R.id.createRequestButton)
        // The button's real text is the failure message, so a mismatch shows what was drawn. The
        // check uses startsWith because the label can be followed by a sum, e.g. " на сумму 800".
        assertTrue(button.text.toString(), button.isShown && button.text.startsWith(label))
        button.performClick()
    }

    /** I6: name, price, price note and description; "order" opens the request form for the service and address. */
    @Test
    fun cardShowsPriceAndOrderOpensTheRequestForm() {
        val card = card(1311)
        val root = { card.window.decorView }
        // The price may be drawn with or without a thousands space, so either "3000" or "3 000"
        // passes.
        assertTrue(texts(root()).toString(), find(root(), "3000") != null || find(root(), "3 000") != null)
        assertTrue(find(root(), "за шкаф") != null)
        order(card, card.getString(R.string.order_service_with_price))
        val form = Screens.nextIntent()!!
        assertEquals(NewRequestActivity::class.java.name, form.component!!.className)
        assertEquals(1311L, form.getLongExtra("NewRequestActivity.EXTRA_SERVICE_ID", -1))
        assertEquals(131L, form.getParcelableExtra<ru.velrefen.domain.models.ConfigurationItem>("ServiceInfoActivity.EXTRA_ADDRESS")!!.id)
    }

    /** I6, F2: fast order of two pieces at a time picked from the day's slots makes the request on the server. */
    @Test
    fun fastOrderWithCountAndTimeSlotMakesTheRequest() {
        val card = card(1312)
        val root = { card.window.decorView }
        // One tap on plus takes the count to 2, as the server record confirms below. The total
        // shown must then contain 800.
        card.findViewById<android.view.View>(R.id.counter_plus).performClick()
        assertTrue(find(root(), "800") != null)
        card.findViewById<android.view.View>(R.id.btnSelectTime).performClick()
        val pickerIntent = Screens.nextIntent()!!
        assertEquals(TimeSlotPickerActivity::class.java.name, pickerIntent.component!!.className)
        // Picks the third slot offered, or the last one if there are fewer than three. With no
        // slots at all, last() throws.
        val slot = pickerIntent.getParcelableArrayListExtra<TimeSlot>("TimeSlotPickerActivity.EXTRA_TIME_SLOTS")!!.take(3).last()
        val picker = Screens.start(pickerIntent)
        tap(picker.window.decorView, picker.getString(R.string.time_slot_interval, slot.from, slot.to))
        // Robolectric does not return the picker's result by itself, so the picker's result code
        // and intent are handed back to the card as its activity result.
        shadowOf(card).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(card.findViewById<EditText>(R.id.time).text.startsWith(slot.from))

        // Baseline count; the new request is detected by the store growing past it.
        val before = records("requests").size
        order(card, card.getString(R.string.one_click_order_service) + " на сумму 800")
        awaitMain { records("requests").size > before }
        val made = records("requests").last()
        assertEquals(1312L, made.get("_service").asLong)
        assertEquals(2, made.get("serviceProductCount").asInt)
        // The reservation sent to the server starts at the slot the user tapped.
        assertEquals(slot.from, made.getAsJsonObject("slotReservationForm").get("from").asString)
        awaitMain { card.supportFragmentManager().findFragmentByTag(RequestSuccessDialog.TAG) != null }
    }

    /** I6: fast payment makes an invoice for the service and opens the payment widget with it. */
    @Test
    fun fastPaymentOpensTheWidgetWithTheNewInvoice() {
        val card = card(112)
        val before = records("invoices").size
        order(card, card.getString(R.string.pay_after_one_click) + " на сумму 2500")
        val widget = Screens.nextIntent()!!
        assertEquals(PaymentInvoiceWidgetActivity::class.java.name, widget.component!!.className)
        // drop(before).single() demands exactly one new invoice. Zero or two new invoices fail the
        // test.
        val invoice = records("invoices").drop(before).single()
        // Sums are compared as doubles within 0.001.
        assertEquals(2500.0, invoice.get("sum").asDouble, 0.001)
    }

    /** I6: a card opened with no address (as from a news item) orders for the tenant's basic address. */
    @Test
    fun cardWithoutAddressOrdersForTheBasicAddress() {
        val card = card(1312, withAddress = false)
        // Ordering waits until the card has filled the time field itself, since no address or slot
        // was supplied.
        awaitMain { card.findViewById<EditText>(R.id.time).text.isNotEmpty() }
        val before = records("requests").size
        order(card, card.getString(R.string.one_click_order_service))
        awaitMain { records("requests").size > before }
        // 131 is TENANT's basic address, used because the card was opened without one.
        assertEquals(131L, records("requests").last().get("_item").asLong)
    }

    /** I6: a debtor sees the debt notice instead of the order button of a service closed to debtors. */
    @Test
    fun debtorSeesTheDebtNoticeInsteadOfTheButton() {
        val card = card(112, DEBTOR, DEBTOR_PASSWORD)
        // The debt notice appears only after the card has loaded, so it is awaited rather than
        // checked at once.
        awaitMain { card.findViewById<android.view.View>(R.id.debtInfo).isShown }
        assertTrue(!card.findViewById<android.view.View>(R.id.createRequestButton).isShown)
    }
}

/**
 * Throws ClassCastException if the activity is not a FragmentActivity.
 */
private fun Activity.supportFragmentManager() = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager
