/*
 * Opens a pass request form directly with the extras a service card passes: the source, service 31
 * and the address of item 102. The test sends the empty form to see the no-guests refusal, then
 * picks tomorrow's date, adds a visitor and a car through their dialogs and checks both show in
 * the list. Finally it sends the form and reads the stored request back from the server by the id
 * the form writes into its own intent. It also checks the success dialog names that id and stays
 * open.
 */
package ru.velrefen.requests

import android.app.DatePickerDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.app.screens.requests.new_kpp_request.NewKppRequestActivity
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity
import ru.velrefen.awaitMain
import ru.velrefen.signInTenant

/** H7: a pass request, opened as the service card opens it. */
@RunWith(AndroidJUnit4::class)
class NewKppRequestTest : RequestsTest() {

    @Test
    fun passForAGuestAndACarNeedsAGuestAndIsSentForTheChosenDay() {
        signInTenant()
        val address = tenantAddress(102)
        val form = Screens.start(Intent(App.getContext(), NewKppRequestActivity::class.java)
            .putExtra("startSource", "SOURCE_SEARCH").putExtra(NewRequestActivity.EXTRA_SERVICE_ID, 31L)
            .putExtra("ServiceInfoActivity.EXTRA_ADDRESS", address))
        val list = form.findViewById<RecyclerView>(R.id.request_info_list)
        // The chosen address's label must appear as part of some text in the first rows, e.g.
        // inside a longer address line.
        assertTrue(list.rows(4).flatMap { it.texts() }.any { address.label in it })

        form.findViewById<Button>(R.id.send_request_button).performClick()
        // Sending before any guest is added is refused with a dialog carrying the
        // kpp_no_guests_error text.
        awaitDialogWith(App.getContext().getString(R.string.kpp_no_guests_error))

        // The date row is found wherever it sits in the list; clicking its edit text opens a date
        // picker dialog.
        list.rows().firstNotNullOf { it.findViewById<TextInputLayout>(R.id.when_layout) }.editText!!.performClick()
        // Tomorrow is used so the chosen day lies in the future; Calendar.add rolls month and year
        // over, so 31 December gives 1 January of the next year.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        answerLatestDialog { (it as DatePickerDialog).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) }
        tapIn(list.rows(), R.id.guests_add_button)
        answerLatestDialog { it.findViewById<EditText>(R.id.visitor_full_name).setText("Петров Пётр") }
        // Guests and transport use the same add button id, and the last button found is the one
        // whose dialog has the car fields filled below.
        list.rows().mapNotNull { it.findViewById<android.view.View>(R.id.guests_add_button) }.last().performClick()
        answerLatestDialog {
            it.findViewById<EditText>(R.id.transport_car_number).setText("А123ВС77")
            it.findViewById<EditText>(R.id.transport_car_model).setText("Лада")
        }
        assertTrue(list.rows().flatMap { it.texts() }.containsAll(listOf("Петров Пётр", "А123ВС77")))

        form.findViewById<Button>(R.id.send_request_button).performClick()
        // The form writes the created request's id into its own intent once the server answers,
        // which is what this waits for.
        awaitMain { form.intent.hasExtra(NewRequestActivity.EXTRA_REQUEST_ID) }
        val pass = serverRequest(form.intent.getLongExtra(NewRequestActivity.EXTRA_REQUEST_ID, -1))
        assertEquals("Петров Пётр", pass.visitors.single().fullName)
        assertEquals("А123ВС77", pass.transports.single().carNumber)
        assertEquals(102L, pass.item.id)
        assertTrue(latestDialogTexts().any { it.contains(pass.id.toString()) })
        // The success dialog stays open after sending, showing the new request's id.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
