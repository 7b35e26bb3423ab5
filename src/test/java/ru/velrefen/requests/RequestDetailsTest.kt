/*
 * Robolectric tests that check a request's details screen and its chat against the test server.
 * Each test signs a tenant in through the support helpers and reaches the details either by
 * tapping a row of the requests list or by a push-style launch of MainActivity naming the request
 * and tab. Views are then laid out and read as text, actions are made on real views, and the
 * outcome is awaited on screen or read back from the server before asserting.
 */
package ru.velrefen.requests

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.awaitMain
import ru.velrefen.signInTenant

/** H2 and H3: a request's details and its chat. */
@RunWith(AndroidJUnit4::class)
class RequestDetailsTest : RequestsTest() {

    /** H2: opened from the list, the info tab shows the request; a tap on its number copies it. */
    @Test
    fun detailsShowTheRequestAndItsNumberIsCopied() {
        val main = mainScreen()
        val tabs = main.openRequests()
        // rows() lays the list out at 1080 by 20000 so every row exists as a child view; first
        // throws if no row shows the number, which fails the test.
        tabs.tab(0).requireView().findViewById<RecyclerView>(R.id.requests_list).rows()
            .first { "Заявка № 601" in it.texts() }.performClick()
        // details() waits until the RequestDetailsFragment is attached; tab(0) is its ViewPager2
        // child tagged "f0", the info tab.
        val info = main.details().tab(0).requireView().findViewById<RecyclerView>(R.id.request_info_list)
        val rows = info.rows(2)
        val text = rows.flatMap { it.texts() }
        // The joined text list is the failure message, so a miss shows what the screen held.
        assertTrue(text.toString(), text.containsAll(listOf("Заявка № 601", "В работе", "Вызов сантехника", "Течёт кран")))
        assertEquals("Заявка № 601", main.supportActionBar!!.title.toString())

        // The tap goes to the number's own view inside the row; the clipboard must then hold only
        // the digits, without the "Заявка №" prefix.
        rows.first { "Заявка № 601" in it.texts() }.findViewById<android.view.View>(R.id.text_request_number).performClick()
        val clipboard = App.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("601", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(App.getContext().getString(R.string.request_number_copied), ShadowToast.getTextOfLatestToast())
    }

    /** H3: a push about a message opens the chat; the tenant sends a message with a photo. */
    @Test
    fun chatFromAPushShowsTheHistoryAndSendsAMessageWithAPhoto() {
        // Opens request 601 on tab 1, the chat, as a push would.
        val main = openFromPush(601, 1)
        val chat = main.details().tab(1)
        val list = chat.requireView().findViewById<RecyclerView>(R.id.comments_list)
        assertTrue(list.rows(2).flatMap { it.texts() }.contains("Мастер уже в пути."))

        // The attach button starts a picker for a result; Robolectric records that start, and its
        // intent is used to deliver the result.
        chat.requireView().findViewById<android.view.View>(R.id.attach_button).performClick()
        val picker = shadowOf(main).nextStartedActivityForResult
        // The picked file comes back as a list of Uris under "photo_path_list"; pictureUri writes
        // an 8 by 8 JPEG into the cache dir.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("photo_path_list", arrayListOf(pictureUri())))
        chat.requireView().findViewById<EditText>(R.id.message_input).setText("Жду мастера")
        chat.requireView().findViewById<android.view.View>(R.id.send_button).performClick()
        awaitMain { list.rows().flatMap { it.texts() }.contains("Жду мастера") }
        // Matches a comment of request 601 whose message is the typed text and whose files array
        // opens with an object, so at least one file came along; [^]]* keeps the match from
        // crossing a closing bracket between the two keys.
        awaitMain { Regex("\"message\":\"Жду мастера\"[^]]*\"files\":\\[\\{").containsMatchIn(serverText("api/api/publiccomments?ticketId=601&size=50")) }
        assertEquals("", chat.requireView().findViewById<EditText>(R.id.message_input).text.toString())
    }

    /** H3: the chat of a closed request takes no messages. */
    @Test
    fun chatOfAClosedRequestIsReadOnly() {
        // Request 603 of the second tenant is expected to have its chat disabled.
        val chat = openFromPush(603, 1, TENANT2, TENANT2_PASSWORD).details().tab(1).requireView()
        awaitMain { chat.findViewById<android.view.View>(R.id.chat_disabled_text).visibility == android.view.View.VISIBLE }
        assertEquals(android.view.View.GONE, chat.findViewById<android.view.View>(R.id.input_panel).visibility)
    }

    /** H3: the chat shows the newest page; scrolling up to its top brings the older messages above it. */
    @Test
    fun olderMessagesLoadWhenTheChatIsScrolledUp() {
        // Signs in first so the comments below go out under this tenant's session.
        signInTenant(TENANT2, TENANT2_PASSWORD)
        var sent = 0
        // Twelve comments go to request 604 through the app's own model; each success bumps sent,
        // and any error throws AssertionError.
        repeat(12) { n ->
            ru.velrefen.data.models.RequestCommentModel().createComment(ru.velrefen.domain.models.RequestComment().apply {
                setTicketId(604); message = "Сообщение $n" }, { sent++ }) { throw AssertionError(it.message) }
        }
        awaitMain { sent == 12 }
        val chat = openFromPush(604, 1, TENANT2, TENANT2_PASSWORD).details().tab(1).requireView()
        val list = chat.findViewById<RecyclerView>(R.id.comments_list)
        // At least ten rows are awaited, then exactly ten asserted: the chat opens on one page of
        // ten, leaving older comments unloaded.
        awaitMain { (list.adapter?.itemCount ?: 0) >= 10 }
        assertEquals(10, list.adapter!!.itemCount)
        // A large upward scroll reaches the top of the list, which is what starts loading the
        // older page.
        list.scrollBy(0, -100_000)
        awaitMain { list.adapter!!.itemCount > 10 }
        val all = list.rows(12).flatMap { it.texts() }
        // The first comment sent must sit above the last one once both are laid out.
        assertTrue(all.indexOf("Сообщение 0") < all.indexOf("Сообщение 11"))
    }
}
