/*
 * Opens the finance summary as a signed-in tenant and taps the first visible settings icon in its
 * address rows. This places the delivery sheet among the summary's child fragments. Each case then
 * changes the choice in the sheet and checks both the summary rows and address 107 as reloaded
 * from the server. Choosing e-mail goes through an agreement activity whose result is handed back
 * to the main activity by hand; afterwards the new e-mail is stored as not yet confirmed and paper
 * stays off. One case edits TestServer's shared state and restores it in finally.
 */
package ru.velrefen.profile

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.TestServer
import ru.velrefen.app.screens.bills.finance_summary.SummaryFragment
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.awaitMain
import ru.velrefen.fragments
import ru.velrefen.openMain
import ru.velrefen.signInTenant
import ru.velrefen.texts

/** D7, G4: receipts of an address on paper, or by e-mail after the e-mail agreement, chosen in the delivery sheet of "Финансы" → "Адреса". */
@RunWith(AndroidJUnit4::class)
class DeliverySettingsTest : ServerTest() {

    /** The user opens "Финансы" and taps the settings icon of his address: the delivery sheet opens on his current choice. */
    private fun openSettings(): Pair<SummaryFragment, Fragment> {
        val (summary, sheet) = openSheet()
        // The sheet must open on the server's current paper choice and show the account's receipts
        // e-mail.
        assertEquals(address(107).personalAccount.receiveReceiptByMail, sheet.requireView().findViewById<RadioButton>(R.id.delivery_by_mail).isChecked)
        assertEquals("orlov.home@example.com", sheet.text(R.id.delivery_email_input))
        return summary to sheet
    }

    private fun openSheet(): Pair<SummaryFragment, Fragment> {
        signInTenant(EDITED, "Profile1!")
        val main = openMain() as MainActivity
        main.findViewById<View>(R.id.navigation_bills).performClick()
        // Depth-first search for a settings icon that is shown, so hidden icons elsewhere in the
        // tree are skipped.
        fun settingsIcon(v: View): View? = if (v.id == R.id.settingsIcon && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { settingsIcon(g.getChildAt(it)) } }
        var summary: SummaryFragment? = null
        var icon: View? = null
        // Allows up to 15 seconds, since both the summary fragment and the icon in its rows must
        // appear before the tap.
        awaitMain(15_000) {
            summary = fragments(main).filterIsInstance<SummaryFragment>().firstOrNull()
            icon = summary?.view?.let { settingsIcon(it) }
            icon != null
        }
        icon!!.performClick()
        // The sheet is taken by its container id from the summary's child fragment manager.
        return summary!! to summary!!.childFragmentManager.findFragmentById(R.id.sliding_parent)!!
    }

    /** The texts the user sees in the rows of the addresses. */
    private fun SummaryFragment.rows(): List<String> = texts(requireView().findViewById(R.id.recycler_view))

    @Test
    fun paperIsSavedAtOnce() {
        val (summary, sheet) = openSettings()
        assertTrue("Квитанции на e-mail orlov.home@example.com" in summary.rows())
        // Choosing paper and saving needs no agreement step; the row should switch to the by-mail
        // text.
        sheet.tap(R.id.delivery_by_mail)
        sheet.tap(R.id.save_button)
        awaitMain { summary.getString(R.string.summary_screen_receipts_by_mail) in summary.rows() }
        assertEquals(true, address(107).personalAccount.receiveReceiptByMail)
    }

    @Test
    fun withoutAReceiptsEmailTheSheetShowsTheBasicEmailItWouldSave() {
        @Suppress("UNCHECKED_CAST")
        val account = (TestServer.state("items") as Map<Long, JsonObject>)[107L]!!.getAsJsonObject("personalAccount")
        // Removes the receipts e-mail from the server's account, so the sheet has to fall back to
        // the basic e-mail. remove returns the element, and finally re-adds it under the state's
        // lock so the other cases see it again.
        val email = account.remove("receiptsEmail")
        try {
            val (_, sheet) = openSheet()
            sheet.tap(R.id.delivery_by_email)
            awaitMain { sheet.text(R.id.delivery_email_input) == "orlov@example.com" }
        } finally {
            synchronized(TestServer.state) { account.add("receiptsEmail", email) }
        }
    }

    @Test
    fun emailIsMarkedWhenMalformedAndSavedAfterTheAgreement() {
        val (summary, sheet) = openSettings()
        val field = sheet.requireView().findViewById<TextInputLayout>(R.id.deliver_email_layout)
        sheet.tap(R.id.delivery_by_email)
        sheet.type(R.id.delivery_email_input, "orlov.bills.example.com")
        // A malformed address marks the field with the not-valid error; the well-formed one typed
        // next must clear it.
        assertEquals(sheet.getString(R.string.edit_email_error_not_valid), field.error)
        sheet.type(R.id.delivery_email_input, "orlov.bills@example.com")
        assertNull(field.error)
        sheet.tap(R.id.save_button)

        // Saving e-mail delivery starts the agreement screen instead of saving at once.
        val request = Screens.nextIntent()!!
        val agreement = Screens.start(request)
        val content = agreement.findViewById<TextView>(R.id.content)
        awaitMain { content.text.isNotEmpty() }
        // The agreement text must carry the user's name, the address, the account number, the
        // company and the new e-mail.
        for (part in listOf(serverUser().fullName, "г. Москва, ул. Садовая, д. 4, кв. 21", "1001021", "ООО «Велрефен Сервис»", "orlov.bills@example.com"))
            assertTrue(content.text.toString(), content.text.contains(part))
        agreement.findViewById<View>(R.id.agreeButton).performClick()
        assertTrue(agreement.isFinishing)
        // The agreement's result code is handed by hand to the summary's activity, which started
        // it.
        shadowOf(summary.requireActivity()).receiveResult(request, shadowOf(agreement).resultCode, null)

        awaitMain { summary.rows().any { "orlov.bills@example.com" in it } }
        val account = address(107).personalAccount
        // Paper stays off, and the new e-mail is kept as not yet confirmed rather than replacing
        // the current one.
        assertEquals(false, account.receiveReceiptByMail)
        assertEquals("orlov.bills@example.com", account.newNotConfirmedReceiptsEmail)
    }
}
