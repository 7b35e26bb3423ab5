package ru.velrefen.news

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.adverts.comments.AdvertCommentsActivity
import ru.velrefen.awaitMain

/** E3: the comments of a news item. */
@RunWith(AndroidJUnit4::class)
class CommentsTest : ServerTest() {

    /** E3: the thread is shown; a typed comment is sent, and the item counts it once the user is back. */
    @Test
    fun commentTypedOnANewsItemIsSentAndCounted() {
        val (details, comments) = openComments("Субботник")
        val count = details.findViewById<TextView>(R.id.comments_text)
        val before = count.text.split(" ")[0].toInt()
        val list = comments.findViewById<RecyclerView>(R.id.comments_list)
        awaitMain { texts(list).contains("Приду с детьми!") }
        val send = comments.findViewById<View>(R.id.send_button)
        assertFalse(send.isEnabled) // nothing to send yet
        comments.findViewById<EditText>(R.id.comment_input).setText("Возьму грабли")
        send.performClick()
        awaitMain { texts(list).contains("Возьму грабли") }
        list.rowWith("Приду с детьми!")
        comments.finish()
        shadowOf(details).receiveResult(shadowOf(details).nextStartedActivityForResult.intent, shadowOf(comments).resultCode, null)
        awaitMain { count.text.startsWith("${before + 1} коммента") }
    }

    /** E3: the author edits their comment, then deletes it; notifications of the thread switch on. */
    @Test
    fun ownCommentIsEditedThenDeletedAndNotificationsSwitchOn() {
        val (_, comments) = openComments("Плановое отключение")
        val list = comments.findViewById<RecyclerView>(R.id.comments_list)
        // the item loads behind the waiting dialog, which keeps the user from typing until it is gone
        awaitMain { list.adapter != null && comments.findViewById<View>(R.id.comments_progress).visibility != View.VISIBLE &&
            comments.supportFragmentManager.fragments.none { it is androidx.fragment.app.DialogFragment } }
        comments.findViewById<EditText>(R.id.comment_input).setText("Когда дадут воду?")
        comments.findViewById<View>(R.id.send_button).performClick()
        awaitMain { texts(list).contains("Когда дадут воду?") }
        list.rowWith("Когда дадут воду?").performLongClick()
        pickAction(0) // edit
        val input = comments.findViewById<EditText>(R.id.comment_input)
        assertTrue(input.text.toString() == "Когда дадут воду?")
        input.setText("Когда дадут горячую воду?")
        comments.findViewById<View>(R.id.send_button).performClick()
        awaitMain { texts(list).contains("Когда дадут горячую воду?") }
        list.rowWith("Когда дадут горячую воду?").performLongClick()
        pickAction(1) // delete
        awaitMain { "Когда дадут горячую воду?" !in texts(list) }
        shadowOf(comments).clickMenuItem(R.id.comments_notifications)
        awaitMain { shadowOf(comments).optionsMenu?.findItem(R.id.comments_notifications)?.title == comments.getString(R.string.advert_comments_notifications_off) }
    }
}

/** The comments of the news item titled [title], opened from its details as the user does; returns both screens. */
fun openComments(title: String): Pair<android.app.Activity, AdvertCommentsActivity> {
    val (_, list) = openNewsSection()
    list.rowWith(title).performClick()
    val details = Screens.next()
    val row = details.findViewById<View>(R.id.comments_container)
    awaitMain { row.visibility == View.VISIBLE }
    row.performClick()
    return details to Screens.next() as AdvertCommentsActivity
}

/** The user picks entry [which] of the comment's actions dialog. */
fun pickAction(which: Int) {
    val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
    list.performItemClick(list.getChildAt(which) ?: list, which, list.adapter.getItemId(which))
    awaitMain { true }
}
