/*
 * Drives a signed-in tenant's main screen against the server replacement and checks its dashboard.
 * It covers which items the adapter holds for a debtor and for a tenant with debts to pay, the
 * forced-update dialog, and the menu's profile, documents and share actions. Each test starts from
 * dashboard(), which signs in and waits until popular services are in the list. Further waits use
 * awaitMain, because the dashboard's other replies arrive separately. The version test changes the
 * shared ServerState.cfg and puts the old value back in a finally block, so later tests see the
 * seed again.
 */
package ru.velrefen.main

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.dashboard.NewVersionAvailableDialog
import ru.velrefen.app.screens.documents.DocumentsListActivity
import ru.velrefen.app.screens.profile.ProfileFragment
import ru.velrefen.awaitMain
import ru.velrefen.domain.models.DebtorInfo
import ru.velrefen.domain.models.DebtsList
import ru.velrefen.domain.models.Service
import ru.velrefen.domain.models.adapter_items.DashboardAdverts
import ru.velrefen.domain.models.adapter_items.Powered
import ru.velrefen.domain.models.adapter_items.RateAppData

/** C2: the dashboard; C5: its menu (profile, documents, share). */
@RunWith(AndroidJUnit4::class)
class DashboardTest : ServerTest() {

    @Test
    fun aDebtorSeesTheDebtBannerTheLatestNewsAndPopularServices() {
        val main = dashboard()
        // Services being present does not mean the debt banner has arrived, so this waits for
        // DebtorInfo on its own.
        awaitMain { main.dashboardItems().any { it is DebtorInfo } }
        val items = main.dashboardItems()
        // Advert titles may carry HTML markup; the regex strips every tag, e.g. "<b>Субботник</b>
        // во дворе" becomes "Субботник во дворе", before comparing.
        val news = (items.first { it is DashboardAdverts } as DashboardAdverts).adverts.map { it.title.replace(Regex("<[^>]+>"), "") }
        // Compared as sets, so the order of the news is not checked here, while the services below
        // are compared in order.
        assertEquals(setOf("Плановое отключение горячей воды", "Субботник во дворе", "Новый способ оплаты"), news.toSet())
        assertEquals(listOf("Вызов сантехника", "Генеральная уборка", "Мытьё окон"),
            items.filterIsInstance<Service>().map { it.name })
        assertTrue(items.any { it is RateAppData } && items.any { it is Powered })
        // A debtor gets the DebtorInfo banner and no DebtsList.
        assertTrue(items.none { it is DebtsList })
        val banner = Screens.visibleText(main)
        assertTrue(banner.toString(), "У вас есть задолженность" in banner && "Лицевой счёт 1001001" in banner)
        // dashboardRow scrolls until the row's position stops moving, so the service row is laid
        // out and its name can be read.
        assertTrue(main.dashboardRow { it is Service }.findViewById<TextView>(R.id.service_name).text == "Вызов сантехника")
    }

    @Test
    fun aTenantBelowTheDebtorThresholdSeesHerDebtsToPay() {
        val main = dashboard("79007654321", "Secret123")
        awaitMain { main.dashboardItems().any { it is DebtsList } }
        val debts = (main.dashboardItems().first { it is DebtsList } as DebtsList).debts
        // all is true for an empty list, so this only checks that every debt shown belongs to
        // account 2002003.
        assertTrue(debts.all { status -> status.items.all { it.personalAccount.number == "2002003" } })
        assertTrue(main.dashboardItems().none { it is DebtorInfo })
        assertTrue(Screens.visibleText(main).contains("Оплатить"))
    }

    @Test
    fun anAppBelowTheServersMinimumVersionMustBeUpdated() {
        // The previous JsonElement is kept so the finally block can put it back.
        val min = ServerState.cfg.get("minAppVersion")
        // A minimum high enough that the installed app falls below it, so the dashboard must
        // demand the update.
        ServerState.cfg.addProperty("minAppVersion", "999.0")
        try {
            val main = dashboard()
            // The update dialog is added to the shown fragment's child fragment manager, not to
            // the activity's.
            val fragment = main.shownFragment()!!
            awaitMain { fragment.childFragmentManager.findFragmentByTag(NewVersionAvailableDialog.TAG) != null }
            val dialog = fragment.childFragmentManager.findFragmentByTag(NewVersionAvailableDialog.TAG) as DialogFragment
            dialog.requireView().findViewById<android.view.View>(R.id.update_button).performClick()
            // Robolectric records started activities instead of running them; nextStartedActivity
            // takes the next recorded intent from the application.
            val store = shadowOf(Screens.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals(ServerState.cfg.get("linkToStore").asString, store.dataString)
        } finally {
            // Runs even when an assertion above fails, so the raised minimum never leaks into
            // other tests.
            ServerState.cfg.add("minAppVersion", min)
        }
    }

    @Test
    fun theMenuOpensTheProfileTheDocumentsAndSharesTheServersAppLink() {
        val main = dashboard()
        shadowOf(main).clickMenuItem(R.id.dashboard_user)
        awaitMain { main.shownFragment() is ProfileFragment && "Иванов Иван Иванович" in Screens.visibleText(main) }
        // Back leaves the profile; the wait for dashboard items makes sure the dashboard is
        // showing before the next menu item is clicked.
        main.onBackPressed()
        awaitMain { main.dashboardItems().isNotEmpty() }

        shadowOf(main).clickMenuItem(R.id.dashboard_doc)
        val documents = Screens.next()
        assertTrue(documents is DocumentsListActivity)
        awaitMain { Screens.visibleText(documents).containsAll(listOf("Договор управления", "Протокол собрания 2024")) }

        shadowOf(main).clickMenuItem(R.id.dashboard_share)
        // Sharing goes through a chooser; the actual send intent sits in its EXTRA_INTENT.
        val chooser = Screens.nextIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(ServerState.cfg.getAsJsonObject("appLink").get("url").asString, send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
