/*
 * Tests the photo and file pickers as the comments screen uses them, with no real gallery running.
 * Each flow follows the same chain of screens: the comments screen starts the picker for a result,
 * the picker starts a system content request for a result, and the test hands back a gallery
 * answer it builds itself. The test then passes the picker's result code and intent back to the
 * comments screen, as the host would. Checks are made on the staged attachments before sending and
 * on the sent comment's row afterwards.
 */
package ru.velrefen.news

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.image_picker.FilePickerActivity
import ru.velrefen.app.screens.image_picker.ImagePickerActivity
import ru.velrefen.awaitMain

/** F1: picking photos and files; the device's gallery answers with the result the test hands in. */
@RunWith(AndroidJUnit4::class)
class PickersTest : ServerTest() {

    /** F1: a photo picked from the gallery through the photo picker goes out with a news comment. */
    @Test
    fun photoPickedFromTheGalleryIsSentWithAComment() {
        // Only the comments screen of the pair is used. The wait for an existing comment makes
        // sure the list has loaded before the attach button is tapped.
        val (_, comments) = openComments("Субботник")
        val list = comments.findViewById<RecyclerView>(R.id.comments_list)
        awaitMain { texts(list).contains("Приду с детьми!") }
        comments.findViewById<View>(R.id.attach_button).performClick()
        // The comments screen starts the picker for a result, so the picker is built from that
        // exact intent and gets the same extras.
        val pick = shadowOf(comments).nextStartedActivityForResult
        val picker = Screens.start(pick.intent)
        picker.findViewById<View>(R.id.show_gallery_button).performClick()
        // The picker asks the system for content with ACTION_GET_CONTENT. The test answers that
        // request itself through the shadow instead of opening a gallery.
        val gallery = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val photo = galleryPhoto("yard.png")
        // A single photo comes back as the intent's data, not as a list of items.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(photo))
        // One accepted photo is enough for the picker to finish on its own.
        assertTrue(picker.isFinishing)
        // Without this hand-back the comments screen never learns about the photo, and the
        // attachment count below would stay at zero.
        shadowOf(comments).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // One staged attachment before sending shows the photo reached the new-comment area.
        awaitMain { comments.findViewById<RecyclerView>(R.id.new_comment_attachments).adapter!!.itemCount == 1 }
        comments.findViewById<EditText>(R.id.comment_input).setText("Фото двора")
        comments.findViewById<View>(R.id.send_button).performClick()
        awaitMain { texts(list).contains("Фото двора") }
        // The sent comment's row shows one attachment, so the photo went out with the text and
        // came back in the list.
        val row = list.rowWith("Фото двора")
        assertEquals(1, row.findViewById<RecyclerView>(R.id.comment_attachments).adapter!!.itemCount)
    }

    /** F1: a photo picked from the gallery while editing one's own comment goes out with the edit. */
    @Test
    fun photoPickedWhileEditingACommentIsSentWithTheEdit() {
        val (_, comments) = openComments("Плановое отключение")
        val list = comments.findViewById<RecyclerView>(R.id.comments_list)
        // Sending waits until the list is bound, loading has ended and no dialog fragment is
        // attached.
        awaitMain { list.adapter != null && comments.findViewById<View>(R.id.comments_progress).visibility != View.VISIBLE &&
            comments.supportFragmentManager.fragments.none { it is androidx.fragment.app.DialogFragment } }
        comments.findViewById<EditText>(R.id.comment_input).setText("Вода в подвале")
        comments.findViewById<View>(R.id.send_button).performClick()
        awaitMain { texts(list).contains("Вода в подвале") }
        // A long click on the user's own comment brings up its actions; index 0 is the edit
        // action, as the trailing note says.
        list.rowWith("Вода в подвале").performLongClick()
        pickAction(0) // edit
        comments.findViewById<View>(R.id.attach_button).performClick()
        val pick = shadowOf(comments).nextStartedActivityForResult
        val picker = Screens.start(pick.intent)
        picker.findViewById<View>(R.id.show_gallery_button).performClick()
        val gallery = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(galleryPhoto("basement.png")))
        shadowOf(comments).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        awaitMain { comments.findViewById<RecyclerView>(R.id.new_comment_attachments).adapter!!.itemCount == 1 }
        // In edit mode, send saves the edit, so the same row, found by its unchanged text, gains
        // the attachment.
        comments.findViewById<View>(R.id.send_button).performClick()
        awaitMain { list.rowWith("Вода в подвале").findViewById<RecyclerView>(R.id.comment_attachments).adapter!!.itemCount == 1 }
    }

    /** F1: more photos than allowed are refused with a message; more files than allowed are cut to the limit. */
    @Test
    fun pickersKeepToTheAllowedCount() {
        // Three photos are offered to each picker, one more than the limit of 2 both pickers get.
        val uris = (1..3).map { galleryPhoto("p$it.png") }.toTypedArray()
        val photos = Screens.start(Intent(Screens.app, ImagePickerActivity::class.java).putExtra(ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD, 2))
        photos.findViewById<View>(R.id.show_gallery_button).performClick()
        // The answer carries all three URIs, built by galleryAnswer.
        shadowOf(photos).receiveResult(shadowOf(photos).nextStartedActivityForResult.intent, Activity.RESULT_OK, galleryAnswer(*uris))
        // The always-true wait only gives the picker a chance to handle the answer before the
        // checks run.
        awaitMain { true }
        // Too many photos make the photo picker refuse the batch: it stays open and its dialog
        // names the limit 2.
        assertFalse(photos.isFinishing)
        assertTrue(dialogText().toString(), dialogText().any { it.contains("2") })

        val files = Screens.start(Intent(Screens.app, FilePickerActivity::class.java).putExtra(FilePickerActivity.EXTRA_MAX_FILE_TO_ADD, 2))
        files.findViewById<View>(R.id.show_gallery_button).performClick()
        val gallery = shadowOf(files).nextStartedActivityForResult.intent
        // The file picker asks for several items at once through EXTRA_ALLOW_MULTIPLE.
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        shadowOf(files).receiveResult(gallery, Activity.RESULT_OK, galleryAnswer(*uris))
        // Unlike the photo picker, the file picker accepts the batch and finishes. It cuts three
        // URIs to the first two, p1 and p2, under "photo_path_list".
        assertTrue(files.isFinishing)
        assertEquals(uris.take(2), shadowOf(files).resultIntent.getParcelableArrayListExtra<Uri>("photo_path_list"))
    }
}
