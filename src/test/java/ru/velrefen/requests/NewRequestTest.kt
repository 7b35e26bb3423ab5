/*
 * Tests the service request form: filling and sending it, its refusals and retry, how it is
 * reached from the requests list, counted services and blocked services. form starts the screen
 * with the services-list source, a service id and any extra long values, and it returns only once
 * the content view is visible. rows, send and type act on the form's list of rows. attach goes
 * through the add button's permission request, if any, and then the picker's result.
 * propertiesLate holds the settings request in the shared HTTP client until a given block has run,
 * then restores the client.
 */
package ru.velrefen.requests

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.TestServer
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens.attachment.AttachmentActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity
import ru.velrefen.awaitMain
import ru.velrefen.signInTenant

/** H6: a service request, from a service card, with a field, a photo, a time slot and a contact; its rules. */
@RunWith(AndroidJUnit4::class)
class NewRequestTest : RequestsTest() {

    private fun form(serviceId: Long, vararg extras: Pair<String, Long>): NewRequestActivity {
        val intent = Intent(App.getContext(), NewRequestActivity::class.java)
            .putExtra("startSource", NewRequestActivity.SOURCE_SERVICES_LIST).putExtra(NewRequestActivity.EXTRA_SERVICE_ID, serviceId)
        // Every extra passed here is a long, e.g. the parent request id 999_999.
        extras.forEach { intent.putExtra(it.first, it.second) }
        val form = Screens.start(intent) as NewRequestActivity
        // The content view turns visible only after loading, so callers get a filled list.
        awaitMain { form.findViewById<View>(R.id.screenNewRequest).visibility == View.VISIBLE }
        return form
    }

    private fun NewRequestActivity.rows() = findViewById<RecyclerView>(R.id.request_info_list).rows(3)
    private fun NewRequestActivity.send() = findViewById<Button>(R.id.send_request_button).performClick()
    /**
     * The field row is the first row with any text containing the label, so a label shown inside a
     * longer text still matches.
     */
    private fun NewRequestActivity.type(label: String, text: String) =
        rows().first { it.texts().any { t -> label in t } }.findViewById<EditText>(R.id.field_input).setText(text)

    /** The add button [label] tapped; storage access, if asked for, granted as the system answers; the picker hands back [file]. */
    private fun NewRequestActivity.attach(label: Int, file: String) {
        // Both add buttons share one view id and are told apart by their text, e.g.
        // request_add_photo or request_add_file.
        rows().mapNotNull { it.findViewById<TextView>(R.id.add_files_button) }.first { it.text.toString() == getString(label) }.performClick()
        var started = checkNotNull(shadowOf(this).nextStartedActivityForResult) { "nothing opened" }
        // A runtime permission request shows up under Robolectric as a started activity with
        // ACTION_REQUEST_PERMISSIONS; it is answered as the system would, every asked name
        // granted, e.g. two names give two PERMISSION_GRANTED results.
        if (started.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            val asked = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
            shadowOf(Screens.app).grantPermissions(*asked)
            shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) { PackageManager.PERMISSION_GRANTED }))
            // Once access is granted the screen starts the picker, the activity that receives the
            // file below.
            started = checkNotNull(shadowOf(this).nextStartedActivityForResult) { "no picker opened" }
        }
        // The picker's result carries one uri under photo_path_list.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("photo_path_list", arrayListOf(pictureUri(file))))
    }

    /** [open] runs while the app's settings (properties) request is held on its way; it goes on after. */
    private fun <T> propertiesLate(open: () -> T): T {
        // The client is a static field, read with get(null) through reflection.
        val field = RetrofitManager::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }
        val client = field.get(null) as okhttp3.OkHttpClient
        val gate = java.util.concurrent.CountDownLatch(1)
        // Only requests whose path ends in properties block, on the OkHttp thread, until the latch
        // is released; every other request goes through at once.
        field.set(null, client.newBuilder().addInterceptor { if (it.request().url.encodedPath.endsWith("properties")) gate.await(); it.proceed(it.request()) }.build())
        // Retrofit is rebuilt after each client swap so the change takes effect.
        RetrofitManager.initRetrofit()
        // The latch is released before the original client and Retrofit are restored, so the held
        // request goes on; finally runs even if open throws.
        try { return open() } finally { gate.countDown(); field.set(null, client); RetrofitManager.initRetrofit() }
    }

    @Test
    fun requestWithAFieldAPhotoATimeSlotAndAContactIsSentAndShown() {
        signInTenant(TENANT2, TENANT2_PASSWORD)
        // the settings answer after the time slots: the contact person row joins the form, its date row stays
        val form = propertiesLate { form(111) }
        // The contact person row appears only after the held settings answer arrives.
        awaitMain { form.rows().any { it.findViewById<View>(R.id.contact_person_name) != null } }
        val slot = form.rows().first { it.findViewById<View>(R.id.btnSelectDate) != null }
        val day = slot.findViewById<TextView>(R.id.date).text.toString()
        assertTrue(day.isNotEmpty())
        // the slot the form offers has not begun yet
        val offered = slot.findViewById<android.widget.TextView>(R.id.time).text.toString().substringBefore(" - ")
        // The first offered slot passes if its date is not today in the app's date format or, when
        // it is today, if it starts after the current time; the slot text is the failure message.
        assertTrue(offered, day != ru.velrefen.modern.helpers.DatesHelper.getDateRequest(java.time.LocalDate.now().toString())
            || java.time.LocalTime.parse(offered).isAfter(java.time.LocalTime.now()))
        slot.findViewById<View>(R.id.btnSelectTime).performClick()
        val timePicker = shadowOf(form).nextStartedActivityForResult
        // The picker is answered with the last slot it was offered, which the form must then show
        // as from - to.
        val time = timePicker.intent.getParcelableArrayListExtra<ru.velrefen.domain.models.TimeSlot>("TimeSlotPickerActivity.EXTRA_TIME_SLOTS")!!.last()
        shadowOf(form).receiveResult(timePicker.intent, Activity.RESULT_OK, Intent().putExtra("TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT", time))
        form.type("Что случилось", "Капает вода")
        form.rows().first { it.findViewById<EditText>(R.id.contact_person_name) != null }.apply {
            findViewById<EditText>(R.id.contact_person_name).setText("Петрова Анна")
            findViewById<EditText>(R.id.contact_person_phone).setText("+79007654321")
        }
        // the second tap, access granted by then, opens its picker too; the chosen slot still shows after both
        form.attach(R.string.request_add_photo, "leak.jpg")
        form.attach(R.string.request_add_file, "act.jpg")
        // After both attach round trips, the chosen slot is still shown, e.g. 10:00 - 12:00.
        assertTrue(form.rows().flatMap { it.texts() }.contains(time.from + " - " + time.to))

        form.send()
        awaitMain { form.intent.hasExtra(NewRequestActivity.EXTRA_REQUEST_ID) }
        val id = form.intent.getLongExtra(NewRequestActivity.EXTRA_REQUEST_ID, -1)
        val created = serverRequest(id)
        assertEquals("Капает вода", created.visibleNotEmptyObjectDynamicFields.first { it.name == "Что случилось" }.value)
        assertEquals("Петрова Анна", created.contactPersonName)
        // Two files: one from the photo button and one from the file button.
        assertEquals(2, created.files.size)
        assertEquals(time.from, created.slotRegistrationDateTime.from)

        // The success dialog's request button opens the main screen on the new request.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.requestButton).performClick()
        val main = Screens.next() as MainActivity
        val info = infoRows(main, 3)
        assertTrue(info.flatMap { it.texts() }.contains(App.getContext().getString(R.string.request_number, id.toString())))
        // Activities started so far are drained, so the next intent read is the one the file tap
        // starts.
        while (shadowOf(Screens.app).nextStartedActivity != null) Unit
        info.firstNotNullOf { it.findViewById<RecyclerView>(R.id.files_list) }.rows().first().performClick()
        assertEquals(AttachmentActivity::class.java.name, Screens.nextIntent()!!.component!!.className)
    }

    /** A required field left empty is not sent; a server error offers to retry, and "no" closes the form. */
    @Test
    fun emptyRequiredFieldIsRefusedAndAServerErrorOffersARetry() {
        signInTenant(TENANT2, TENANT2_PASSWORD)
        val form = form(121, NewRequestActivity.EXTRA_PARENT_REQUEST_ID to 999_999L)
        // The tickets list text before the attempt; an equal length afterwards shows the failed
        // send stored nothing.
        val before = serverText("api/api/clients/tickets?size=100")
        val retry = App.getContext().getString(R.string.repeat_request_creation)
        form.send()
        awaitDialogWith(retry)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        // Retrying with ok fails the same way, so the retry dialog shows again; cancel then closes
        // the form.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true && latestDialogTexts().contains(retry) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_button).performClick()
        assertTrue(form.isFinishing)
        assertEquals(before.length, serverText("api/api/clients/tickets?size=100").length)

        // Service 111 sent without its required field filled is refused before anything reaches
        // the server.
        val plumber = form(111)
        plumber.send()
        awaitDialogWith(App.getContext().getString(R.string.required_fields_error))
    }

    /** From the requests list: the button opens the common-questions card, which goes on to its request form. */
    @Test
    fun theRequestsListButtonOpensTheCommonQuestionsForm() {
        val main = mainScreen(TENANT2, TENANT2_PASSWORD)
        val list = main.openRequests().tab(0).requireView()
        awaitMain { list.findViewById<View>(R.id.fab).visibility == View.VISIBLE }
        list.findViewById<View>(R.id.fab).performClick()
        val card = Screens.next()
        // The card shown first was opened for the OTHER system service and then opens the form.
        assertEquals("OTHER", card.intent.getStringExtra(NewRequestActivity.EXTRA_SYSTEM_SERVICE_NAME))
        val form = Screens.next() as NewRequestActivity
        awaitMain { form.findViewById<View>(R.id.screenNewRequest).visibility == View.VISIBLE }
        form.send()
        awaitMain { form.intent.hasExtra(NewRequestActivity.EXTRA_REQUEST_ID) }
        assertEquals("Другая заявка", serverRequest(form.intent.getLongExtra(NewRequestActivity.EXTRA_REQUEST_ID, -1)).service.name)
    }

    /** A service sold by the piece that sets no upper count (no productMaxCount) can still be sent after adding a piece. */
    @Test
    fun aServiceWithNoUpperCountCanBeSentForTwoPieces() {
        signInTenant(TENANT2, TENANT2_PASSWORD)
        @Suppress("UNCHECKED_CAST")
        val service = (TestServer.state("services") as Map<Long, JsonObject>)[22L]!!
        val max = service.remove("productMaxCount")
        try {
            val form = form(22)
            form.findViewById<View>(R.id.counter_plus).performClick()
            // One tap on plus takes the count from 1 to 2 with no upper count set, and sending
            // stays possible.
            assertEquals("2", form.findViewById<TextView>(R.id.counter_value).text.toString())
            assertTrue(form.findViewById<Button>(R.id.send_request_button).isEnabled)
        } finally {
            service.add("productMaxCount", max)
        }
    }

    /** A debtor opening a service blocked for debtors is offered to pay the debts, and the form closes. */
    @Test
    fun aDebtorIsSentToPayInsteadOfOrderingABlockedService() {
        signInTenant()
        val form = Screens.start(Intent(App.getContext(), NewRequestActivity::class.java)
            .putExtra("startSource", NewRequestActivity.SOURCE_SERVICES_LIST).putExtra(NewRequestActivity.EXTRA_SERVICE_ID, 112L))
        awaitDialogWith(App.getContext().getString(R.string.service_blocked_for_debtors))
        // The form content stays invisible while the debt dialog is shown.
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.screenNewRequest).visibility)
        answerLatestDialog()
        // Answering the dialog starts the main screen with a navigation bundle whose bottom
        // section is the BILLS ordinal.
        val bills = Screens.nextIntent()!!.getBundleExtra(MainActivity.NAVIGATION_BUNDLE_EXTRA)!!
        assertEquals(ru.velrefen.app.widgets.NavigationSections.BILLS.ordinal, bills.getInt("MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA"))
        assertTrue(form.isFinishing)
    }
}
