/*
 * Reaches an address's receipts through the summary tab's receipts button and checks both modes
 * the app has for them. With account-system integration on, the button opens a month picker
 * dialog, and the chosen month's receipt goes straight to PdfViewerActivity. With the property
 * off, the button opens ReceiptTabFragment; its receipts list and its detailing tab are each
 * checked, including paying a statement's debt from the detailing. Every opened receipt is proven
 * real by downloading the URL given to the viewer and checking that the body starts with the PDF
 * signature.
 */
package ru.velrefen.pay

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.bills.detailing.DetailingFragment
import ru.velrefen.app.screens.bills.finance_summary.SummaryFragment
import ru.velrefen.app.screens.bills.receipts.ReceiptTabFragment
import ru.velrefen.app.screens.bills.receipts.UtilitiesReceiptsFragment
import ru.velrefen.app.screens.pdf_viewer.PdfViewerActivity
import ru.velrefen.awaitMain
import ru.velrefen.texts
import ru.velrefen.fragments

/** G3: the receipts of an address from the bills section: by period, as a paged list, the detailing, each as a PDF. */
@RunWith(AndroidJUnit4::class)
class ReceiptsTest : ServerTest() {

    /** The user taps "Receipts" on the first address' utilities row of the bills section. */
    private fun tapReceipts(): FragmentActivity {
        val main = openBills()
        val summary = openTab(main, main.getString(R.string.bills_tab_summary), SummaryFragment::class.java)
        // The row is chosen by a receipts button that is shown, not merely present in its layout.
        row(summary.requireView().findViewById(R.id.recycler_view)) { it.findViewById<View?>(R.id.receipts_button)?.isShown == true }
            .findViewById<View>(R.id.receipts_button).performClick()
        return main
    }

    /** The PDF the app opened, as the viewer is asked to load it. */
    private fun openedPdf(from: FragmentActivity): String {
        // Takes the next activity started from this one. Asserting its class first makes a wrong
        // screen fail here rather than at the download.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, intent.component!!.className)
        // Downloads the file URL handed to the viewer, so the check is made on the served bytes
        // and not on the intent alone.
        OkHttpClient().newCall(Request.Builder().url(intent.getStringExtra(PdfViewerActivity.ARG_FILE_URL)!!).build()).execute()
            .use { return it.body!!.string() }
    }

    @Test
    fun withAccountIntegrationTheReceiptOfAChosenMonthOpensAsPdf() {
        val main = tapReceipts()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val months = picker.listView
        // The March 2025 entry is found by its text, so the test does not depend on where the
        // month sits in the list.
        val march = (0 until months.adapter.count).first { months.adapter.getItem(it) == "март 2025" }
        months.performItemClick(null, march, march.toLong())
        assertTrue(openedPdf(main).startsWith("%PDF"))
    }

    @Test
    fun withoutIntegrationTheReceiptsListAndTheDetailingOfTheAddressAreShown() = withProperties("isAccountSystemIntegrationEnable" to false) {
        val main = tapReceipts()
        awaitMain { main.supportFragmentManager.findFragmentById(R.id.main_container) is ReceiptTabFragment }
        var page: UtilitiesReceiptsFragment? = null
        // The receipts page is searched among all the activity's fragments until one of them has a
        // view; a page without a view cannot be read yet.
        awaitMain { page = fragments(main).filterIsInstance<UtilitiesReceiptsFragment>().firstOrNull { it.view != null }; page != null }
        val list = page!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val receipt = row(list) { it.findViewById<View?>(R.id.receipt_link) != null }
        assertTrue(texts(receipt).toString(), texts(receipt).any { it.contains("2025") })
        receipt.findViewById<View>(R.id.receipt_link).performClick()
        assertTrue(openedPdf(main).startsWith("%PDF"))

        val tabs = main.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        // Waits for both tabs before selecting the second, which is expected to hold the
        // detailing.
        awaitMain { tabs.tabCount == 2 }
        tabs.getTabAt(1)!!.select()
        var detailing: DetailingFragment? = null
        awaitMain { detailing = fragments(main).filterIsInstance<DetailingFragment>().firstOrNull { it.view != null }; detailing != null }
        val statements = detailing!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // A month row is recognised by having a debt text; its payment date must not be blank.
        val month = row(statements) { it.findViewById<TextView?>(R.id.text_debt) != null }
        assertTrue(texts(month).toString(), month.findViewById<TextView>(R.id.text_payment_date).text.isNotBlank())

        // "Pay the debt" on a statement: the payment sheet opens over the detailing; a paid widget closes it
        row(statements) { it.findViewById<View?>(R.id.button_pay_debt)?.isShown == true }.findViewById<View>(R.id.button_pay_debt).performClick()
        var sheet: View? = null
        // The payment sheet is a child of the detailing fragment, and it is usable only once its
        // confirm button is enabled.
        awaitMain { sheet = detailing!!.childFragmentManager.findFragmentByTag("PAYMENT_BOTTOM_TAG")?.view; sheet?.findViewById<View>(R.id.confirm_payment_button)?.isEnabled == true }
        sheet!!.findViewById<EditText>(R.id.edit_text_payment_value).setText("10")
        sheet!!.findViewById<View>(R.id.confirm_payment_button).performClick()
        val widget = nextScreen()
        assertTrue(payInWidget(widget).contains("10.00"))
        returnResult(widget, main)
        val panel = detailing!!.requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        // After the paid widget returns, the sliding panel must leave EXPANDED within 3 seconds,
        // meaning the sheet has closed over the detailing.
        awaitMain(3_000) { panel.panelState != SlidingUpPanelLayout.PanelState.EXPANDED }
        // The statements list must still hold a month row after the payment.
        row(statements) { it.findViewById<TextView?>(R.id.text_debt) != null }
    }
}
