package ru.velrefen.profile

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository

/** D1, D2, D6: the profile of the signed-in tenant, the name edit, deleting the profile. */
@RunWith(AndroidJUnit4::class)
class ProfileTest : ServerTest() {

    /** D1: name, phone, e-mail, registration date, the addresses with the basic one marked, the push state. */
    @Test
    fun profileShowsTheTenantAndHisAddresses() {
        val (_, profile) = openProfile()
        assertEquals(3, profile.text(R.id.user_name).split(" ").size)
        assertTrue(profile.text(R.id.phone), profile.text(R.id.phone).replace(Regex("\\D"), "").endsWith("9001110001"))
        assertEquals("orlov@example.com", profile.text(R.id.email))
        assertTrue(profile.text(R.id.text_registration_date), profile.text(R.id.text_registration_date).contains("2024"))
        val rows = profile.requireView().findViewById<ViewGroup>(R.id.items_parent)
        assertEquals(1, rows.childCount)
        val row = rows.getChildAt(0)
        assertEquals("г. Москва, ул. Садовая, д. 4, кв. 21", row.findViewById<TextView>(R.id.item_address).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.item_basic).visibility)
        assertEquals(View.VISIBLE, profile.requireView().findViewById<View>(R.id.group_push_on).visibility)
    }

    /** D2: the user taps the name's edit button, types a new name and saves it; the profile shows it. */
    @Test
    fun editedNameIsSavedAndShown() {
        val (_, profile) = openProfile()
        profile.tap(R.id.edit_user_name_button)
        val panel = profile.panel()
        panel.type(R.id.last_name, "Соколов")
        panel.type(R.id.first_name, "Павел")
        panel.type(R.id.patronymic_name, "Ильич")
        panel.tap(R.id.next_button)
        awaitMain { profile.text(R.id.user_name) == "Соколов Павел Ильич" }
    }

    /** D2: without a first name the panel's button stays disabled. */
    @Test
    fun nameWithoutFirstNameCannotBeSaved() {
        val (_, profile) = openProfile()
        profile.tap(R.id.edit_user_name_button)
        val panel = profile.panel()
        panel.type(R.id.first_name, "")
        assertTrue(!panel.requireView().findViewById<View>(R.id.next_button).isEnabled)
    }

    /** D6: the user deletes the profile, confirms, acknowledges; the server forgets him and phone entry opens. */
    @Test
    fun deletedProfileLogsOutToPhoneEntry() {
        val (_, profile) = openProfile(DELETED, "Profile2!")
        profile.tap(R.id.button_delete_profile)
        awaitDialog(profile.getString(R.string.profile_are_you_sure)).tap(R.id.yes_button)
        awaitDialog(profile.getString(R.string.profile_delete_profile_success)).tap(R.id.yes_button)
        assertEquals(PhoneActivity::class.java, Screens.next().javaClass)
        assertTrue(!LocalRepository.getInstance().isRegistered)
    }

    /** D6: logging out after confirming the question returns to phone entry. */
    @Test
    fun logoutReturnsToPhoneEntry() {
        val (_, profile) = openProfile()
        profile.tap(R.id.logout_button)
        awaitDialog(profile.getString(R.string.logout_question)).tap(R.id.ok_button)
        assertEquals(PhoneActivity::class.java, Screens.next().javaClass)
    }
}
