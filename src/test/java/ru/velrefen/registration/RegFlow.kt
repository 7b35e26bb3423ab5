package ru.velrefen.registration

import android.app.Activity
import android.content.Intent
import android.widget.CompoundButton
import android.widget.TextView
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.TestServer
import ru.velrefen.app.widgets.PinView
import ru.velrefen.awaitMain
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.request.LoginRequest

/** The user types [text] into the field [id] of [screen]. */
fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** The user taps the view [id] of [screen]. */
fun Activity.tap(id: Int) = check(findViewById<android.view.View>(id).performClick()) { "nothing listens to the tap" }

/** The error a text input layout shows, or null. */
fun Activity.errorOf(id: Int): String? = findViewById<com.google.android.material.textfield.TextInputLayout>(id).error?.toString()

/** The server replacement's seed config (its registration settings and toggles), changed by a test and set back after it. */
object ServerConfig {
    private fun field(name: String) = TestServer.state(name)
    private val cfg: JsonObject get() = field("cfg") as JsonObject

    /** The connection requests the server has received. */
    @Suppress("UNCHECKED_CAST")
    fun connectionRequests() = field("connectionRequests") as List<JsonObject>
    private val undo = mutableListOf<() -> Unit>()

    fun setting(key: String, value: Boolean) {
        val s = cfg.getAsJsonObject("registrationSettings")
        val old = s.get(key)
        s.addProperty(key, value)
        undo += { s.add(key, old) }
    }

    fun toggle(name: String, enabled: Boolean) {
        val t = cfg.getAsJsonArray("toggles").map { it.asJsonObject }.first { it.get("name").asString == name }
        val old = t.get("enabled")
        t.addProperty("enabled", enabled)
        undo += { t.add("enabled", old) }
    }

    fun reset() {
        undo.reversed().forEach { it() }
        undo.clear()
    }
}

/** From the launcher: the phone screen ([afterStart] runs once the start screen has routed to it), [phone] typed, terms accepted, sent; returns the screen it opens. */
fun enterPhone(phone: String, afterStart: () -> Unit = {}): Activity {
    Screens.launch()
    val routed = Screens.nextIntent()!!
    afterStart()
    val screen = Screens.start(routed)
    // the phone screen has its instance's settings (and the toggles loaded with them)
    awaitMain { (screen as ru.velrefen.app.screens.newregistration.phone.PhoneActivity).viewModel.esiaUrl.isNotBlank() }
    screen.type(R.id.editLoginPhone, "+$phone")
    screen.findViewById<CompoundButton>(R.id.checkPersonalData).apply { if (!isChecked) performClick() }
    awaitMain { screen.findViewById<android.view.View>(R.id.sendButton).isEnabled }
    screen.tap(R.id.sendButton)
    return Screens.next()
}

/** An unknown [phone] is confirmed with the code the server sent; returns the first registration screen. */
fun confirmNewPhone(phone: String, afterStart: () -> Unit = {}): Activity {
    val code = enterPhone(phone, afterStart)
    // the countdown to a resend shows once the app has the server's answer to the code request
    awaitMain { code.findViewById<android.view.View>(R.id.mesRepeat).visibility == android.view.View.VISIBLE }
    code.findViewById<PinView>(R.id.pinPass).setText(TestServer.server.lastCode(phone))
    return Screens.next()
}

/** The result [child] set, handed back to [parent] as the host does when the child finishes. */
fun returnResult(parent: Activity, child: Activity, started: Intent) {
    val s = shadowOf(child)
    check(child.isFinishing) { "the screen did not close" }
    shadowOf(parent).receiveResult(started, s.resultCode, s.resultIntent)
}

/** The password screen: [password] typed and sent; returns the screen it opens. */
fun setPassword(screen: Activity, password: String): Activity {
    screen.type(R.id.password, password)
    screen.tap(R.id.nextButton)
    return Screens.next()
}

/** Whether the server signs [phone] in with [password]. */
fun signsIn(phone: String, password: String): Boolean {
    var result: Boolean? = null
    LoginModel.login(LoginRequest("+$phone", null, password, null), { result = it?.token != null }) { result = false }
    awaitMain { result != null }
    return result!!
}

/** The user taps the row of the list [id] that shows [text] (the list is laid out first). */
fun Activity.tapRow(id: Int, text: String) {
    val list = findViewById<androidx.recyclerview.widget.RecyclerView>(id)
    awaitMain { list.adapter!!.itemCount > 0 }
    list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    val rows = (0 until list.childCount).map { list.getChildAt(it) }
    val row = rows.first { r -> textsIn(r).any { it == text } }
    check(row.performClick())
}

private fun textsIn(v: android.view.View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is android.view.ViewGroup -> (0 until v.childCount).flatMap { textsIn(v.getChildAt(it)) }
    else -> emptyList()
}

/** The personal data screen filled in and sent; returns the screen it opens. */
fun personalData(screen: Activity, last: String, first: String, email: String): Activity {
    screen.type(R.id.lastName, last)
    screen.type(R.id.firstName, first)
    screen.type(R.id.email, email)
    screen.tap(R.id.nextButton)
    return Screens.next()
}

/** The ids of the addresses the server keeps for [phone], signed in with [password] (null: as the app is signed in now). */
fun addressesOf(phone: String, password: String?): List<Long> {
    if (password != null) ru.velrefen.signInTenant(phone, password)
    var list: ru.velrefen.domain.models.ConfigurationItemsList? = null
    ru.velrefen.data.models.ConfigurationItemInfoModel().loadConfigurationItemsList({ list = it }) { throw AssertionError(it.message) }
    awaitMain { list != null }
    return list!!.configurationItems.map { it.id }
}

/**
 * On the ESIA page [esia] shows (the server replacement's plain page), the user picks the account [esiaId]; the
 * page goes on to the redirect address, which the screen's own web view client handles.
 */
fun pickEsiaAccount(esia: Activity, esiaId: String) {
    val web = esia.findViewById<android.webkit.WebView>(R.id.webViewLayout)
    val client = okhttp3.OkHttpClient.Builder().followRedirects(false).build()
    fun get(url: String) = client.newCall(okhttp3.Request.Builder().url(url).build()).execute()
    val html = get(shadowOf(web).lastLoadedUrl).use { it.body!!.string() }
    val href = Regex("id=\"person-$esiaId\" href=\"([^\"]+)\"").find(html)!!.groupValues[1].replace("&amp;", "&")
    val redirect = get(href).use { it.header("Location")!! }
    check(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect)) { "the page was not handled" }
}

/** The text of the dialog shown last. */
fun dialogText(): List<String> =
    org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView?.let { textsIn(it) }.orEmpty()

/** The older sign-in from the launcher (common sign-in off): the slides, "log in", [phone] sent; returns the screen it opens. */
fun oldSignIn(phone: String): Activity {
    Screens.launch()
    val slides = Screens.next()
    ru.velrefen.runMain(300)
    slides.tap(R.id.loginButton)
    val login = Screens.next()
    login.type(R.id.phone, "+$phone")
    login.tap(R.id.sendButton)
    return Screens.next()
}

/** The older code screen: the code the server sent to [phone] typed in; returns the screen it opens. */
fun oldCode(screen: Activity, phone: String): Activity {
    awaitMain { TestServer.server.lastCode(phone) != null }
    screen.findViewById<PinView>(R.id.pin_password).setText(TestServer.server.lastCode(phone))
    return Screens.next()
}
