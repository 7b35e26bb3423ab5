package ru.velrefen.profile

import android.app.Activity
import android.view.View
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
import ru.velrefen.app.screens.login.confirm_code.ConfirmCodeForUpdatePhoneActivity
import ru.velrefen.app.widgets.PinView
import ru.velrefen.awaitMain
import ru.velrefen.runMain

/** D3 + B5, D4, D5: the phone changed through a confirmation code; the e-mail changed, re-sent and cancelled; ESIA bound and unbound. */
@RunWith(AndroidJUnit4::class)
class ProfileEditTest : ServerTest() {

    /** D3, B5: a new phone, the code the server sent, and the profile shows the new phone. */
    @Test
    fun newPhoneIsConfirmedByCodeAndShown() {
        val (main, profile) = openProfile(PHONE_CHANGED, "Profile3!")
        profile.tap(R.id.edit_phone_button)
        val panel = profile.panel()
        val send = panel.requireView().findViewById<View>(R.id.send_button)
        awaitMain { panel.requireView().findViewById<View>(R.id.disclaimer).isShown }
        panel.type(R.id.phone_enter, "9001110009")
        awaitMain { send.isEnabled }
        send.performClick()
        val request = Screens.nextIntent()!!
        val confirm = Screens.start(request)
        assertEquals(ConfirmCodeForUpdatePhoneActivity::class.java, confirm.javaClass)
        confirm.findViewById<PinView>(R.id.pin_password).setText(TestServer.server.lastCode("79001110009"))
        awaitMain { confirm.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).resultCode)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        awaitMain { profile.text(R.id.phone).replace(Regex("\\D"), "").endsWith("9001110009") }
    }

    /** B5: a wrong code is refused and the screen stays open. */
    @Test
    fun wrongCodeKeepsTheConfirmationOpen() {
        val (_, profile) = openProfile()
        profile.tap(R.id.edit_phone_button)
        val panel = profile.panel()
        val send = panel.requireView().findViewById<View>(R.id.send_button)
        awaitMain { panel.requireView().findViewById<View>(R.id.disclaimer).isShown }
        panel.type(R.id.phone_enter, "9001110008")
        awaitMain { send.isEnabled }
        send.performClick()
        val confirm = Screens.next()
        val code = TestServer.server.lastCode("79001110008")!!
        confirm.findViewById<PinView>(R.id.pin_password).setText(if (code == "0000") "1111" else "0000")
        runMain(1500)
        assertTrue(!confirm.isFinishing)
    }

    /** D4: a new e-mail waits for confirmation; the link is re-sent; the change is cancelled. */
    @Test
    fun newEmailIsPendingThenResentAndCancelled() {
        val (_, profile) = openProfile()
        profile.tap(R.id.edit_email_button)
        val panel = profile.panel()
        assertEquals("orlov@example.com", panel.text(R.id.emailEnter))
        panel.type(R.id.emailEnter, "orlov.new@example.com")
        panel.tap(R.id.actionButton)
        val pending = profile.requireView().findViewById<View>(R.id.unapproved_email_layout)
        awaitMain { pending.isShown }
        assertTrue(profile.text(R.id.unapproved_email).contains("orlov.new@example.com"))
        profile.tap(R.id.repeat_email)
        awaitDialog(profile.getString(R.string.profile_email_repeat_send_success))
        profile.tap(R.id.cancel_email)
        awaitMain { !pending.isShown }
        assertEquals("orlov@example.com", profile.text(R.id.email))
    }

    /** D4: an address the server refuses shows its message. */
    @Test
    fun emailRefusedByTheServerShowsWhy() {
        val (_, profile) = openProfile()
        profile.tap(R.id.edit_email_button)
        val panel = profile.panel()
        panel.type(R.id.emailEnter, "orlov.example.com")
        panel.tap(R.id.actionButton)
        awaitDialog("Некорректный e-mail")
    }

    /**
     * D5: the ESIA block's button (the block is hidden in this flavour: ProfileController.isShowEsia), the account
     * picked on the ESIA page; the profile binds it, then unbinds it after the confirmation.
     */
    @Test
    fun esiaAccountIsBoundThenUnbound() {
        val (main, profile) = openProfile()
        // the block's button acts once the user's data has shown it unbound
        awaitMain { profile.text(R.id.tv_esia) == profile.getString(R.string.esia_unbind) }
        profile.tap(R.id.btn_esia)
        // the ESIA sign-in screen (a screen started by a late reply of the profile's loads may come before it)
        val request = generateSequence { Screens.nextIntent() }
            .first { it.component?.className == ru.velrefen.app.screens.esialogin.EsiaLoginActivity::class.java.name }
        val esia = Screens.start(request)
        val web = esia.findViewById<android.webkit.WebView>(R.id.webViewLayout)
        awaitMain { shadowOf(web).lastLoadedUrl != null }
        val client = okhttp3.OkHttpClient.Builder().followRedirects(false).build()
        fun get(url: String) = client.newCall(okhttp3.Request.Builder().url(url).build()).execute()
        val html = get(shadowOf(web).lastLoadedUrl).use { it.body!!.string() }
        val href = Regex("id=\"person-1000888\" href=\"([^\"]+)\"").find(html)!!.groupValues[1].replace("&amp;", "&")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, get(href).use { it.header("Location")!! })
        assertTrue(esia.isFinishing)
        shadowOf(main).receiveResult(request, shadowOf(esia).resultCode, shadowOf(esia).resultIntent)
        awaitMain { profile.requireView().findViewById<View>(R.id.btn_unbind).visibility == View.VISIBLE }
        assertEquals(profile.getString(R.string.esia_bind), profile.text(R.id.tv_esia))

        profile.tap(R.id.btn_unbind)
        awaitDialog(profile.getString(R.string.question_unbind_profile)).tap(R.id.yes_button)
        awaitMain { profile.text(R.id.tv_esia) == profile.getString(R.string.esia_unbind) }
    }
}
