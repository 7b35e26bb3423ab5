/*
 * Drives dashboard actions end to end against the server replacement: paying a debt, opening
 * popular entries and answering the unrated-requests prompt. Several tests change the shared
 * server state held in ServerState first, by flagging a service or adding a request or tenant
 * field, and undo it in a finally block, so the next test starts from the seed state. Results are
 * checked on the dashboard's own items and rows and on the intents it starts, with awaitMain
 * waiting on the main looper for each asynchronous load. The payment test also plays the part of
 * the payment widget and hands its result back to the dashboard.
 */
package ru.velrefen.main

import android.webkit.WebView
import android.widget.EditText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.requests.new_request.NewRequestToolbarActivity
import ru.velrefen.app.screens.dashboard.UnratedRequestsDialog
import ru.velrefen.app.screens.requests.details.review.SetRequestReviewFragment
import ru.velrefen.app.screens.services.list.CategoryActivity
import ru.velrefen.app.widgets.ActiveSlidingUpPanel
import ru.velrefen.awaitMain
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.DebtsList
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.Service
import ru.velrefen.openMain

/** C3 pay a debt, C4 open a popular service or category, C6 the unrated-requests prompt: from the dashboard. */
@RunWith(AndroidJUnit4::class)
class DashboardActionsTest : ServerTest() {

    @Test
    fun payingTheDebtAsTheDashboardsSheetShowsItClearsItAndTheDashboardShowsTheNewBalance() {
        val main = dashboard("79007654321", "Secret123")
        fun balance() = (main.dashboardItems().firstOrNull { it is DebtsList } as DebtsList?)
            ?.debts?.first { it.type == PaymentInfo.Type.UTILITIES }?.items?.get(0)?.personalAccount?.utilitiesBalance
        // Waits for the debts item to load, then reads the personal account balance of the first
        // utilities entry.
        awaitMain { balance() != null }
        val before = balance()!!

        main.dashboardRow { it is DebtsList }.findViewById<android.view.View>(R.id.pay_button).performClick()
        val panel = main.findViewById<ActiveSlidingUpPanel>(R.id.sliding_layout)
        awaitMain { panel.computeScroll(); panel.panelState == PanelState.EXPANDED } // the host draws the sliding frames
        val sum = main.findViewById<EditText>(R.id.edit_text_payment_value)
        awaitMain { main.findViewById<android.view.View>(R.id.confirm_payment_button).isEnabled }
        // The sheet fills in the debt as a positive amount with a comma decimal: a balance of
        // -1540.2 shows as "1540,2".
        assertEquals("1540,2", sum.text.toString())
        main.findViewById<android.view.View>(R.id.confirm_payment_button).performClick()

        // The confirm button starts the payment widget for a result; the test starts that intent
        // itself so it can drive the widget page.
        val started = shadowOf(main).nextStartedActivityForResult
        val widget = Screens.start(started.intent)
        val page = widget.findViewById<WebView>(R.id.advert_description)
        awaitMain { shadowOf(page).lastLoadDataWithBaseURL != null }
        val html = shadowOf(page).lastLoadDataWithBaseURL.data
        // The page shows the same amount with two decimals, "1540.20".
        assertTrue(html, html.contains("1540.20"))
        // Acts as the tap on the page's pay link by passing its URL to the page's WebViewClient.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, tapPageLink(html, "pay-link"))
        // Robolectric does not return results on its own, so the widget's result code is handed
        // back to the dashboard here.
        shadowOf(main).receiveResult(started.intent, shadowOf(widget).resultCode, null)

        // the sheet slides away (the panel is 0 dp high, so collapsed is closed) and the dashboard reloads
        awaitMain { panel.computeScroll(); panel.panelState in setOf(PanelState.HIDDEN, PanelState.COLLAPSED) && balance().let { it != null && it != before } }
        // The debt was -1540.2 before payment and is 0.0 after the dashboard reloads.
        assertEquals(-1540.2, before, 0.001)
        assertEquals(0.0, balance()!!, 0.001)
    }

    @Test
    fun aPopularServiceOpensItsOrderScreenAndAPopularCategoryItsCategory() {
        // Flags service 11 as popular in the server state so the dashboard lists it; the flag is
        // removed in finally.
        val plumbing = ServerState.services()[11L]!!
        plumbing.addProperty("_popular", true)
        try {
            val main = dashboard()
            // Rows can be tapped only after the dashboard items that include service 11 have
            // arrived.
            awaitMain { main.dashboardItems().any { it is Service && it.id == 11L } }

            main.dashboardRow { it is Service && it.id == 11L }.performClick()
            val category = Screens.nextIntent()!!
            assertEquals(CategoryActivity::class.java.name, category.component!!.className)
            // Id 11 opens a category screen with that id as its extra, and starting it must show
            // the category's title.
            assertEquals(11L, category.getLongExtra(CategoryActivity.EXTRA_SERVICE_ID, -1))
            val screen = Screens.start(category)
            awaitMain { Screens.visibleText(screen).contains("Сантехнические работы") }

            main.dashboardRow { it is Service && it.id == 111L }.performClick()
            val order = Screens.nextIntent()!!
            assertEquals(NewRequestToolbarActivity::class.java.name, order.component!!.className)
            assertEquals(111L, order.getLongExtra("NewRequestActivity.EXTRA_SERVICE_ID", -1))
            // Id 111 opens the order screen with the service id and the configuration item 101 as
            // its address.
            assertEquals(101L, order.getParcelableExtra<ConfigurationItem>("ServiceInfoActivity.EXTRA_ADDRESS")!!.id)
        } finally {
            plumbing.remove("_popular")
        }
    }

    /**
     * Makes a solved request with no rating by deep-copying request 602, so 602 itself stays
     * unchanged, and stores it under [id]. The caller removes it again.
     */
    private fun unratedRequest(id: Long): JsonObject {
        val request = ServerState.requests()[602L]!!.deepCopy()
        request.addProperty("id", id)
        request.addProperty("status", "SOLVED")
        request.remove("rateInfo")
        ServerState.requests()[id] = request
        return request
    }

    @Test
    fun theDashboardOffersToRateFinishedRequestsAndATappedOneOpensItsRating() {
        unratedRequest(699)
        try {
            val main = dashboard()
            val fragment = main.shownFragment()!!
            awaitMain { fragment.childFragmentManager.findFragmentByTag(UnratedRequestsDialog.TAG) != null }
            val dialog = fragment.childFragmentManager.findFragmentByTag(UnratedRequestsDialog.TAG) as UnratedRequestsDialog
            val rows = dialog.requireView().findViewById<android.view.ViewGroup>(R.id.requests_container)
            // Picks the row whose texts mention the request number, so other unrated requests in
            // the dialog do not matter.
            val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { r -> r.texts().any { "699" in it } }
            row.performClick()
            awaitMain { main.shownFragment() is SetRequestReviewFragment }
            assertTrue(Screens.visibleText(main).toString(), Screens.visibleText(main).any { "699" in it })
        } finally {
            ServerState.requests().remove(699L)
        }
    }

    @Test
    fun neverAskAgainIsKeptByTheServerAndTheNextDashboardAsksNoMore() {
        unratedRequest(698)
        // The tenant record with this phone is where the test expects the opt-out flag to be
        // written.
        val tenant = ServerState.tenants().values.first { it.get("phone").asString == "79001234567" }
        try {
            val main = dashboard()
            val fragment = main.shownFragment()!!
            awaitMain { fragment.childFragmentManager.findFragmentByTag(UnratedRequestsDialog.TAG) != null }
            val dialog = fragment.childFragmentManager.findFragmentByTag(UnratedRequestsDialog.TAG) as UnratedRequestsDialog
            dialog.requireView().findViewById<android.view.View>(R.id.never_ask_button).performClick()
            awaitMain { tenant.has("_unratedOptOut") }
            assertTrue(tenant.get("_unratedOptOut").asBoolean)

            val again = openMain() as androidx.appcompat.app.AppCompatActivity
            awaitMain { again.dashboardItems().any { it is Service } }
            // Waits a second after the dashboard loads so that an asked-again prompt would have
            // time to appear before its absence is checked.
            ru.velrefen.runMain(1_000)
            assertEquals(null, again.shownFragment()!!.childFragmentManager.findFragmentByTag(UnratedRequestsDialog.TAG))
        } finally {
            // Both the opt-out flag and the added request are removed, so other tests still get
            // the prompt.
            tenant.remove("_unratedOptOut")
            ServerState.requests().remove(698L)
        }
    }
}
