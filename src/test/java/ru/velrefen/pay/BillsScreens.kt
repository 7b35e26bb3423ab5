package ru.velrefen.pay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.TestServer
import ru.velrefen.app.screens.bills.finance_summary.SummaryFragment
import ru.velrefen.awaitMain
import ru.velrefen.openMain
import ru.velrefen.signInTenant
import ru.velrefen.texts
import ru.velrefen.fragments

/** The tenant signed in, the main screen open and the bills section chosen in the bottom navigation. */
fun openBills(phone: String = "79001234567", password: String = "Passw0rd!"): FragmentActivity {
    signInTenant(phone, password)
    val main = openMain() as FragmentActivity
    main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
        .selectedItemId = R.id.navigation_bills
    awaitMain { tabs(main).tabCount > 0 }
    return main
}

/** The user taps the [n]th debt row (utilities, repair, address by address) of the bills summary: its payments screen opens. */
fun openPayments(main: FragmentActivity, n: Int = 0): Activity {
    val list = openTab(main, main.getString(R.string.bills_tab_summary), SummaryFragment::class.java).requireView()
        .findViewById<RecyclerView>(R.id.recycler_view)
    var rows = emptyList<Int>()
    awaitMain { rows = (0 until (list.adapter?.itemCount ?: 0)).filter { rowAt(list, it).findViewById<View?>(R.id.top_container) != null }; rows.size > n }
    rowAt(list, rows[n]).findViewById<View>(R.id.top_container).performClick()
    return Screens.next()
}

/** The tab bar of the bills section shown in the main screen. */
fun tabs(main: FragmentActivity): TabLayout =
    main.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView().findViewById(R.id.tab_layout)

/** The user taps the tab titled [title] and waits until its page shows a fragment of [type]. */
fun <T : Fragment> openTab(main: FragmentActivity, title: String, type: Class<T>): T {
    val tabs = tabs(main)
    (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.select()
    var page: T? = null
    awaitMain { page = fragments(main).filterIsInstance(type).firstOrNull { it.view != null && it.isResumed }; page != null }
    return page!!
}

/** The texts of each row of the list, scrolling through all of them, once it has [min] rows. */
fun rowTexts(list: RecyclerView, min: Int = 1): List<List<String>> {
    awaitMain { list.adapter != null && list.adapter!!.itemCount >= min }
    return (0 until list.adapter!!.itemCount).map { texts(rowAt(list, it)) }
}

/** The first row of the list that [matches], scrolled into view (waiting for it while the list loads). */
fun row(list: RecyclerView, matches: (View) -> Boolean): View {
    var found: View? = null
    awaitMain { list.adapter != null && (0 until list.adapter!!.itemCount).any { i -> rowAt(list, i).takeIf(matches)?.also { found = it } != null } }
    return found!!
}

/** The row at [position], scrolled into view and laid out. */
fun rowAt(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    awaitMain { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The shown view under [root] whose text is [text]. */
fun viewWithText(root: View, text: String): View {
    fun find(v: View): View? {
        if (!v.isShown) return null
        if (v is TextView && v.text?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
    return find(root) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
}

/** Hands the result [from] finished with back to the screen [to] that started it for a result, as the host does. */
fun returnResult(from: Activity, to: Activity) =
    shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

/** Runs [block] with the server's properties set to [values], then puts them back. */
fun withProperties(vararg values: Pair<String, Any?>, block: () -> Unit) {
    val state = TestServer.state
    val cfg = TestServer.state("cfg") as JsonObject
    val props = cfg.getAsJsonObject("properties")
    val before = props.deepCopy()
    synchronized(state) { values.forEach { (k, v) -> props.add(k, com.google.gson.Gson().toJsonTree(v)) } }
    try {
        block()
    } finally {
        synchronized(state) { before.entrySet().forEach { (k, v) -> props.add(k, v) } }
    }
}

/** Opens the screen whose intent [intent] the app started. */
fun screen(intent: android.content.Intent?): Activity =
    Screens.start(intent ?: throw AssertionError("no screen was opened"))

/** The provider's page the widget screen shows; the user pays with [card] (the page's own by default) and the screen's WebView client gets the URL it is sent to. */
fun payInWidget(widget: Activity, card: String? = null): String {
    val web = widget.findViewById<android.webkit.WebView>(R.id.advert_description)
    awaitMain { shadowOf(web).lastLoadDataWithBaseURL != null }
    val html = shadowOf(web).lastLoadDataWithBaseURL.data
    val url = tapWidgetLink(html, "pay-link", card)
    shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    return html
}

/** The texts of the message dialog [activity] shows, waiting for it. */
fun messageShown(activity: FragmentActivity): List<String> {
    var dialog: ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog? = null
    awaitMain {
        dialog = fragments(activity).filterIsInstance<ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog>().firstOrNull { it.dialog?.isShowing == true }
        dialog != null
    }
    return texts(dialog!!.requireDialog().window!!.decorView)
}

/** The next screen of the app, past the system's permission prompt (the camera's, which the user leaves unanswered). */
fun nextScreen(): Activity {
    var intent = Screens.nextIntent()
    while (intent != null && intent.component == null) intent = Screens.nextIntent()
    return screen(intent)
}
