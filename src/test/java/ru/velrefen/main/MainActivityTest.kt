/*
 * Checks the main screen of a signed-in tenant. Each bottom-navigation item must swap the fragment
 * in main_container. The bills and services badges must equal counts the test fetches from the
 * server itself. A navigation bundle must open a nested screen, with back walking home through the
 * sections. A token the server rejects must send the user back to sign-in. Screens are told apart
 * by the fragment's simple class name, and every transition is awaited on the main looper because
 * server calls complete later.
 */
package ru.velrefen.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens._base.PlaceholderFragment.NavigationFragmentScreen
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.NotificationsModel
import ru.velrefen.domain.models.Debts
import ru.velrefen.domain.models.RequestsNotification
import ru.velrefen.openMain
import ru.velrefen.signInTenant

/** C1: the main screen of a signed-in tenant: bottom sections, badges, pushed screens, back. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest : ServerTest() {

    @Test
    fun eachBottomSectionShowsItsScreenAndTheBadgesCountWhatTheServerHolds() {
        signInTenant()
        val main = openMain() as AppCompatActivity
        // Null until a fragment is in main_container.
        fun shown() = main.shownFragment()?.javaClass?.simpleName
        awaitMain { shown() == "DashboardFragment" }
        // Each pair is a menu item and the expected fragment's simple name; the dashboard comes
        // last so the loop ends back home.
        for ((item, screen) in listOf(R.id.navigation_bills to "BillsTabFragment",
                R.id.navigation_counters to "MeterListFragment", R.id.navigation_services to "ServicesFragment",
                R.id.navigation_adverts to "AdvertsListFragment", R.id.navigation_dashboard to "DashboardFragment")) {
            main.findViewById<View>(item).performClick()
            awaitMain { shown() == screen }
        }

        var debts: Debts? = null
        var notifications: List<RequestsNotification>? = null
        // The test asks the server for the counters through NotificationsModel; a failing reply
        // throws an AssertionError from the callback.
        NotificationsModel().getDebtsCounters({ debts = it }) { throw AssertionError(it.message) }
        NotificationsModel().getRequestsNotifications({ notifications = it }) { throw AssertionError(it.message) }
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Waits for both replies and for the bills badge to exist.
        awaitMain { debts != null && notifications != null && nav.getBadge(R.id.navigation_bills) != null }
        // The bills badge sums both counters, e.g. 2 debts and 1 bill show 3.
        assertEquals(debts!!.debtsCount + debts!!.billsCount, nav.getBadge(R.id.navigation_bills)!!.number)
        // The services badge shows one per request notification.
        assertEquals(notifications!!.size, nav.getBadge(R.id.navigation_services)!!.number)
    }

    @Test
    fun aNavigationBundleOpensItsScreenAndBackLeadsHomeThroughTheSections() {
        signInTenant()
        val bundle = Bundle().apply {
            // The screen travels as the enum's ordinal, so the int depends on the order of
            // NavigationFragmentScreen's constants.
            putInt(MainActivity.SCREEN_NAVIGATION_EXTRA, NavigationFragmentScreen.FRAGMENT_REQUEST_INFO.ordinal)
            putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, 601)
        }
        MainActivity.openWithoutAnimation(App.getContext(), bundle)
        val main = Screens.next() as AppCompatActivity
        awaitMain { main.shownFragment()?.javaClass?.simpleName == "RequestDetailsFragment" }
        // Entity id 601 picks the request shown; its text must mention the id.
        awaitMain { Screens.visibleText(main).any { "601" in it } }

        // Back from the nested details lands on the dashboard.
        main.onBackPressed()
        awaitMain { main.shownFragment()?.javaClass?.simpleName == "DashboardFragment" }
        main.findViewById<View>(R.id.navigation_counters).performClick()
        awaitMain { main.shownFragment()?.javaClass?.simpleName == "MeterListFragment" }
        // From another section back returns to the dashboard first, and only back on the dashboard
        // finishes the activity.
        main.onBackPressed()
        awaitMain { main.shownFragment()?.javaClass?.simpleName == "DashboardFragment" }
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aSessionTheServerNoLongerKnowsEndsOnTheMainScreenAndTheSignInOpens() {
        signInTenant()
        // Replaces the stored token with one the server does not know.
        LocalRepository.getInstance().setAuthToken("expired-token")
        val main = openMain()
        val next = Screens.nextIntent()!!
        // Either sign-in entry screen is accepted; the message shows the class actually started.
        assertTrue(next.component!!.className, next.component!!.className.endsWith("PhoneActivity")
            || next.component!!.className.endsWith("OnBoardingActivity"))
        assertTrue(main.isFinishing)
        // The registration flag is cleared, so the session is dropped locally as well.
        assertFalse(LocalRepository.getInstance().isRegistered)
    }
}
