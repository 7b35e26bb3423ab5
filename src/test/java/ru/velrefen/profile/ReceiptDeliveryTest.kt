package ru.velrefen.profile

import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.bills.finance_summary.SummaryFragment
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.awaitMain
import ru.velrefen.openMain
import ru.velrefen.signInTenant

/** D7: receipts of an address by post or by e-mail, chosen in the settings sheet of the bills section's summary. */
@RunWith(AndroidJUnit4::class)
class ReceiptDeliveryTest : ServerTest() {

    /** The user opens the bills section and taps the settings icon of his address: the settings sheet opens. */
    private fun openSettings(): Pair<SummaryFragment, Fragment> {
        signInTenant(EDITED, "Profile1!")
        val main = openMain() as MainActivity
        main.findViewById<View>(R.id.navigation_bills).performClick()
        var summary: SummaryFragment? = null
        fun all(fm: androidx.fragment.app.FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        fun settingsIcon(v: View): View? = if (v.id == R.id.settingsIcon && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { settingsIcon(g.getChildAt(it)) } }
        var icon: View? = null
        awaitMain(15_000) {
            summary = all(main.supportFragmentManager).filterIsInstance<SummaryFragment>().firstOrNull()
            icon = summary?.view?.let { settingsIcon(it) }
            icon != null
        }
        icon!!.performClick()
        return summary!! to summary!!.childFragmentManager.findFragmentById(R.id.sliding_parent)!!
    }

    @Test
    fun receiptsByANewEmailWaitForItsConfirmation() {
        val (_, sheet) = openSettings()
        sheet.requireView().findViewById<RadioGroup>(R.id.group).check(R.id.byEmail)
        sheet.type(R.id.emailEnter, "orlov.bills@example.com")
        sheet.tap(R.id.saveButton)
        awaitDialog(sheet.getString(R.string.edit_email_dialog_title))
        assertEquals("orlov.bills@example.com", address(107).personalAccount.newNotConfirmedReceiptsEmail)
    }

    @Test
    fun receiptsByPostAreSaved() {
        val (summary, sheet) = openSettings()
        assertEquals("Квитанции на e-mail orlov.home@example.com", summary.requireView().findViewById<android.widget.TextView>(R.id.receiptEmail).text.toString())
        sheet.requireView().findViewById<RadioGroup>(R.id.group).check(R.id.byMail)
        sheet.tap(R.id.saveButton)
        awaitMain { address(107).personalAccount.receiveReceiptByMail == true }
    }

    @Test
    fun malformedEmailIsRefusedInTheSheet() {
        val (_, sheet) = openSettings()
        sheet.requireView().findViewById<RadioGroup>(R.id.group).check(R.id.byEmail)
        sheet.type(R.id.emailEnter, "orlov.bills.example.com")
        sheet.tap(R.id.saveButton)
        assertEquals(sheet.getString(R.string.edit_email_error_not_valid),
            sheet.requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.emailEnterLayout).error)
    }
}
