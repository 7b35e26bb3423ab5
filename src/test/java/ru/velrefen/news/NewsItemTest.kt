/*
 * Checks a news item opened from the news section. It covers the item's HTML in web views and its
 * image bridge to full screen, and a category pick that returns to a filtered list. It also covers
 * the "more" button's page panel, the linked service, and a missing item reported when opened from
 * a push bundle. Tests open the section with openNewsSection and find rows by text with rowWith,
 * which scrolls each row into view. Started activities are only recorded, so tests take them with
 * Screens.next or nextStartedActivityForResult and pass results back with receiveResult.
 */
package ru.velrefen.news

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.TestServer
import ru.velrefen.app.screens.adverts.details.AdvertDetailsActivity
import ru.velrefen.app.screens.fullscreenimage.FullScreenImageActivity
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.awaitMain
import ru.velrefen.signInTenant

/** E2: a news item opened from the news list. */
@RunWith(AndroidJUnit4::class)
class NewsItemTest : ServerTest() {

    /** E2: date, title and text of the item; a tap on its first image opens the image full screen. */
    @Test
    fun newsItemShowsItsTextAndItsFirstImageFullScreen() {
        val (_, list) = openNewsSection()
        list.rowWith("Двор после благоустройства").performClick()
        val details = Screens.next() as AdvertDetailsActivity
        val date = details.findViewById<TextView>(R.id.advert_date)
        // The item loads from the server, so the date is awaited before the page is read.
        awaitMain { date.text.startsWith("05.04.2025") }
        val page = details.findViewById<WebView>(R.id.advert_description)
        // Robolectric keeps the last HTML given to loadDataWithBaseURL; the test reads that
        // instead of rendering the page.
        val html = shadowOf(page).lastLoadDataWithBaseURL.data
        // The image tag's onclick calls image.performClick(), the name the page's bridge is
        // registered under.
        assertTrue(html, html.contains("<img onclick=\"image.performClick();\" src=\"yard.png\" alt=\"Двор\"/>"))
        assertTrue(shadowOf(details.findViewById<WebView>(R.id.advert_title)).lastLoadDataWithBaseURL.data.contains("Двор после благоустройства"))
        // the page's script calls the "image" bridge when the picture is tapped
        val bridge = shadowOf(page).getJavascriptInterface("image")
        // Reflection calls the bridge method as the page script would; isAccessible lets it reach
        // a method of a class that may not be public.
        bridge.javaClass.getMethod("performClick").apply { isAccessible = true }.invoke(bridge)
        val full = Screens.next()
        assertEquals(FullScreenImageActivity::class.java, full.javaClass)
        // The image address must lie on the test server.
        assertTrue(full.intent.getStringExtra(FullScreenImageActivity.IMAGE_URL_KEY)!!.startsWith(TestServer.url()))
        full.findViewById<View>(R.id.close_button).performClick()
        assertTrue(full.isFinishing)
    }

    /** E2: a category picked from the item's categories panel goes back to the list, which shows that category. */
    @Test
    fun categoryPickedOnANewsItemFiltersTheList() {
        val (main, list) = openNewsSection()
        list.rowWith("Плановое отключение").performClick()
        // The details are started for result, so the chosen category can come back to the main
        // screen.
        val request = shadowOf(main).nextStartedActivityForResult
        val details = Screens.start(request.intent)
        awaitMain { shadowOf(details).optionsMenu?.findItem(R.id.adverts_categories)?.isVisible == true }
        shadowOf(details).clickMenuItem(R.id.adverts_categories)
        val sheet = details.findViewById<RecyclerView>(R.id.scroll)
        // Waits until the panel holds its 4 category entries.
        awaitMain { sheet.adapter?.itemCount == 4 }
        sheet.rowWith("События").performClick()
        assertTrue(details.isFinishing)
        // The result is passed back by hand, since Robolectric does not deliver it between
        // recorded activities.
        shadowOf(main).receiveResult(request.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        // Filtering by the category leaves 2 of the list's items.
        awaitMain { list.adapter!!.itemCount == 2 }
        list.rowWith("Субботник")
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
    }

    /** E2: the item's "more" button opens its page of the server in the bottom panel; the linked service opens its card. */
    @Test
    fun moreButtonOpensThePageInAPanelAndTheServiceLinkItsService() {
        val (_, list) = openNewsSection()
        list.rowWith("Новый способ оплаты").performClick()
        val details = Screens.next() as AdvertDetailsActivity
        val more = details.findViewById<View>(R.id.button_open_addition_info)
        awaitMain { more.visibility == View.VISIBLE }
        assertEquals("Подробнее", details.findViewById<TextView>(R.id.text_addition_info).text.toString())
        more.performClick()
        assertTrue(details.supportFragmentManager.findFragmentById(R.id.sliding_parent) is ru.velrefen.app.screens.ifame.IFrameFragment)
        assertEquals("Подробнее", details.findViewById<TextView>(R.id.text_name_screen).text.toString())
        val url = shadowOf(details.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // Fetches the loaded address with OkHttp to check that the served page contains "Оферта".
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().use { assertTrue(url, it.body!!.string().contains("Оферта")) }
        details.findViewById<View>(R.id.advert_service).performClick()
        val card = Screens.nextIntent()!!
        assertEquals(ServiceInfoActivity::class.java.name, card.component!!.className)
        // 111 is the id of the service linked from this item, read under a literal extra key.
        assertEquals(111L, card.getLongExtra("NewRequestActivity.EXTRA_SERVICE_ID", -1))
    }

    /** E2: an item the server no longer has (opened from a push) is reported with the server's message. */
    @Test
    fun newsItemMissingOnTheServerIsReported() {
        signInTenant()
        val push = android.os.Bundle().apply {
            // Extras use literal keys; 999 is an id for which the server holds no news item.
            putLong("MainActivity.ENTITY_ID_TO_OPEN_EXTRA", 999L)
            putBoolean("MainActivity.OPEN_FROM_PUSH_EXTRA", true)
        }
        Screens.start(android.content.Intent(Screens.app, AdvertDetailsActivity::class.java).putExtra(AdvertDetailsActivity.ARG_NAVIGATION_BUNDLE, push))
        // Waits for a dialog carrying the server's message.
        awaitMain { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && dialogText().any { it.contains("Новость не найдена") } }
    }
}
