/*
 * Two Robolectric tests open the second tenant's request 604 from a push on its info tab and use
 * its action buttons. One rewrites the review and reads the stored rating back through
 * serverRequest. The other sends the request back for revision and checks that the server holds a
 * new request with 604 as its parent and the same subject.
 */
package ru.velrefen.requests

import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.app.screens.requests.details.review.SetRequestReviewFragment
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity
import ru.velrefen.awaitMain
import org.robolectric.shadows.ShadowToast

/** H4 and H5: a finished request is rated again, or sent back for revision. */
@RunWith(AndroidJUnit4::class)
class ReviewAndRevisionTest : RequestsTest() {

    /** H4: the form shows the rating given before; the tenant changes stars and comment and sends them. */
    @Test
    fun finishedRequestIsRatedAgain() {
        val main = openFromPush(604, 0, TENANT2, TENANT2_PASSWORD)
        // tapIn clicks the first visible rating button among the info rows.
        tapIn(infoRows(main), R.id.button_set_rating)
        val review = main.supportFragmentManager.fragments.first { it is SetRequestReviewFragment }.requireView()
        val stars = review.findViewById<RatingBar>(R.id.rating_bar)
        val comment = review.findViewById<EditText>(R.id.edit_comment)
        val send = review.findViewById<Button>(R.id.button_send_review)
        // The form is filled with the review given before: three stars and its comment.
        assertEquals(3f, stars.rating)
        assertEquals("Остались разводы", comment.text.toString())

        // Zero stars disables sending, so a review cannot go out without a rating.
        stars.rating = 0f
        assertFalse(send.isEnabled)
        stars.rating = 5f
        comment.setText("Теперь чисто")
        send.performClick()
        // The toast marks the server's reply; only after it is the request read back.
        awaitMain { ShadowToast.getTextOfLatestToast() == App.getContext().getString(R.string.request_review_sent) }
        val rate = serverRequest(604).rateInfo
        assertEquals(5, rate.value)
        assertEquals("Теперь чисто", rate.comment)
    }

    /** H5: "send back for revision" opens the request form with the request as its parent; sending makes the new request. */
    @Test
    fun solvedRequestIsSentBackForRevisionWithItsParent() {
        val main = openFromPush(604, 0, TENANT2, TENANT2_PASSWORD)
        tapIn(infoRows(main), R.id.button_send_back_for_revision)
        // The revision button starts NewRequestActivity, taken here as the next started screen.
        val form = Screens.next() as NewRequestActivity
        // The send button is tapped only once the form is visible.
        awaitMain { form.findViewById<android.view.View>(R.id.screenNewRequest).visibility == android.view.View.VISIBLE }
        form.findViewById<Button>(R.id.send_request_button).performClick()
        // The form puts the new request's id into its own intent after sending; -1 on the next
        // line is only the default.
        awaitMain { form.intent.hasExtra(NewRequestActivity.EXTRA_REQUEST_ID) }
        val created = serverRequest(form.intent.getLongExtra(NewRequestActivity.EXTRA_REQUEST_ID, -1))
        // The new request points to 604 and carries its subject.
        assertEquals(604, created.parentRequestId)
        assertEquals("Мытьё окон", created.subject)
        assertTrue(created.statusStr.isNotEmpty())
    }
}
