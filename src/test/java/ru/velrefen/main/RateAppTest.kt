/*
 * Covers rating the app from the dashboard's RateAppData card: the rating screen is started for
 * result, a comment and photos are added, and the review reaches the server replacement. Photos go
 * through the permission prompt and the image picker, both driven by hand in addPhotos, because
 * Robolectric only records these requests. The server's fileParams.maxFilesCount is the photo
 * limit, and the picker is asked for only as many photos as are still allowed.
 */
package ru.velrefen.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.dashboard.ReviewSentDialog
import ru.velrefen.app.screens.image_picker.ImagePickerActivity
import ru.velrefen.app.screens.rate_app.RateAppActivity
import ru.velrefen.awaitMain
import ru.velrefen.domain.models.adapter_items.RateAppData
import ru.velrefen.signInTenant

/** B7: rate the app with a comment and photos, from the dashboard's card. */
@RunWith(AndroidJUnit4::class)
class RateAppTest : ServerTest() {

    /**
     * Creates a temporary file with a short text body, removed when the JVM exits, and returns its
     * file Uri.
     */
    private fun photo(name: String): Uri =
        Uri.fromFile(File.createTempFile("photo-$name", ".txt").apply { writeText("photo $name"); deleteOnExit() })

    /** The user taps "add photo", allows access, and picks [photos] in the picker; returns the picker's limit. */
    private fun addPhotos(rate: Activity, vararg photos: Uri): Int {
        rate.findViewById<View>(R.id.photo).performClick()
        // Answers the recorded permission request by granting every permission it asked for, so
        // the screen goes on to the picker.
        val asked = shadowOf(rate).lastRequestedPermission
        rate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val picker = shadowOf(rate).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        // Feeds the picker's result back with the Uris under "photo_path_list".
        shadowOf(rate).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("photo_path_list", arrayListOf(*photos)))
        // Yields -1 when the extra is missing, so any comparison with the limit then fails.
        return picker.intent.getIntExtra(ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD, -1)
    }

    @Test
    fun aReviewWithAPhotoReachesTheServerAndTheDashboardThanksTheUser() {
        val main = dashboard()
        main.dashboardRow { it is RateAppData }.performClick()
        // the rating screen (a screen started by a late reply of the dashboard's loads may come before it)
        val started = generateSequence { shadowOf(main).nextStartedActivityForResult }
            .first { it.intent.component?.className == RateAppActivity::class.java.name }
        val rate = Screens.start(started.intent)
        rate.findViewById<EditText>(R.id.comment).setText("Удобное приложение")
        // Nothing is picked yet, so the picker's limit equals the server's maxFilesCount.
        assertEquals(ServerState.cfg.getAsJsonObject("fileParams").get("maxFilesCount").asInt,
            addPhotos(rate, photo("a")))
        // The count before sending is the index at which the new review will appear.
        val reviews = ServerState.reviews().size
        rate.findViewById<View>(R.id.send_button).performClick()
        awaitMain { rate.isFinishing }

        val review = ServerState.reviews()[reviews]
        assertEquals("Удобное приложение", review.get("message").asString)
        assertEquals(1, review.getAsJsonArray("files").size())
        // Hands the rating screen's result code back to the dashboard, which then shows the thanks
        // dialog.
        shadowOf(main).receiveResult(started.intent, shadowOf(rate).resultCode, null)
        awaitMain { main.shownFragment()!!.childFragmentManager.findFragmentByTag(ReviewSentDialog.TAG) != null }
    }

    @Test
    fun sendNeedsACommentAndPhotosStopAtTheServersLimit() {
        // params is the server's live object, so changing it changes what the server answers.
        val params = ServerState.cfg.getAsJsonObject("fileParams")
        val max = params.get("maxFilesCount")
        params.addProperty("maxFilesCount", 2)
        try {
            signInTenant()
            val rate = Screens.start(Intent(Screens.app, RateAppActivity::class.java))
            val send = rate.findViewById<View>(R.id.send_button)
            // Send stays disabled while the comment is empty.
            assertFalse(send.isEnabled)
            rate.findViewById<EditText>(R.id.comment).setText("Отзыв")
            assertTrue(send.isEnabled)
            // Runs the main looper for 1000 ms so the file parameters arrive before the picker's
            // limit is read.
            ru.velrefen.runMain(1_000) // the file parameters arrive from the server
            // With a limit of 2 the first picker may take 2 photos; after one is added the second
            // picker may take 1, and once that one is added the photo button is hidden.
            assertEquals(2, addPhotos(rate, photo("a")))
            assertTrue(rate.findViewById<View>(R.id.photo).isShown)
            assertEquals(1, addPhotos(rate, photo("b")))
            assertEquals(View.GONE, rate.findViewById<View>(R.id.photo).visibility)
        } finally {
            // Restores the limit even when a check fails.
            params.add("maxFilesCount", max)
        }
    }
}
