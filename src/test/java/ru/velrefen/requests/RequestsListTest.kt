/*
 * One Robolectric test walks "my requests" against the test server. It checks a current row's
 * texts and badges, compares the bottom navigation badge with the number of notifications the
 * server reports, runs a pull-to-refresh, switches to the archive tab and finally opens a
 * request's details from the row laid out at the start.
 */
package ru.velrefen.requests

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.R
import ru.velrefen.app.screens.requests.details.RequestDetailsFragment
import ru.velrefen.awaitMain

/** H1: my requests, current and archive, opened from the main screen's menu. */
@RunWith(AndroidJUnit4::class)
class RequestsListTest : RequestsTest() {

    @Test
    fun currentAndArchivedRequestsWithTheirBadgesOpenTheirDetails() {
        val main = mainScreen()
        val tabs = main.openRequests()
        val current = tabs.tab(0).requireView().findViewById<RecyclerView>(R.id.requests_list)
        val row = current.rows().first { "Заявка № 601" in it.texts() }
        assertTrue(row.texts().containsAll(listOf("Вызов сантехника", "В работе")))
        // Request 601 is expected to show the chat badge and no status icon; the archived 602
        // below shows the status icon.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.chat_notification_container).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.status_notification_icon).visibility)
        assertTrue(current.rows().none { "Заявка № 602" in it.texts() })
        val nav = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
        // Counts the "ticketId" keys in the raw reply, one per notification; at least two are
        // needed for the badge check to mean something.
        val notifications = Regex("\"ticketId\"").findAll(serverText("api/api/client/information/notifies/count")).count()
        assertTrue(notifications >= 2)
        // getBadge is null until a badge is set, so the wait holds until the number arrives.
        awaitMain { nav.getBadge(R.id.navigation_services)?.number == notifications }

        val swipe = tabs.tab(0).requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // A refresh normally starts from a drag gesture; here the indicator is set and the private
        // mListener is read by reflection and called directly, so renaming that field in the
        // library breaks this step.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh has finished once the indicator is off and 601 is listed again.
        awaitMain { !swipe.isRefreshing && current.rows().any { "Заявка № 601" in it.texts() } }

        // Selecting the tab makes ViewPager2 create the "f1" fragment that tab(1) waits for.
        tabs.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val archive = tabs.tab(1).requireView().findViewById<RecyclerView>(R.id.requests_list)
        val done = archive.rows().first { "Заявка № 602" in it.texts() }
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.status_notification_icon).visibility)

        // The row from the first layout is still attached, and its click opens
        // RequestDetailsFragment.
        row.performClick()
        awaitMain { main.supportFragmentManager.fragments.any { it is RequestDetailsFragment } }
    }
}
