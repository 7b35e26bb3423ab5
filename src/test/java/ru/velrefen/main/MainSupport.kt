package ru.velrefen.main

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.TestServer
import ru.velrefen.runMain
import ru.velrefen.app.screens.dashboard.DashboardFragment
import ru.velrefen.app.screens.dashboard.view_holders.DashboardAdapter
import ru.velrefen.awaitMain
import ru.velrefen.openMain
import ru.velrefen.signInTenant

/** The main screen of a signed-in tenant once its dashboard has loaded news and popular services. */
fun dashboard(phone: String = "79001234567", password: String = "Passw0rd!"): AppCompatActivity {
    signInTenant(phone, password)
    val main = openMain() as AppCompatActivity
    awaitMain { main.dashboardItems().any { it is ru.velrefen.domain.models.Service } }
    return main
}

fun AppCompatActivity.shownFragment() = supportFragmentManager.findFragmentById(R.id.main_container)

fun AppCompatActivity.dashboardItems(): List<Any> {
    val fragment = shownFragment() as? DashboardFragment ?: return emptyList()
    return (fragment.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? DashboardAdapter)?.items ?: emptyList()
}

/** The dashboard row showing the first item that [matches], scrolled into view as the user scrolls to it. */
fun AppCompatActivity.dashboardRow(matches: (Any) -> Boolean): View {
    val list = findViewById<RecyclerView>(R.id.recycler_view)
    // late replies still add rows: the row is taken once its place has held over two turns of the looper
    var position = -1
    while (true) {
        val now = dashboardItems().indexOfFirst(matches)
        check(now >= 0) { "no such row on the dashboard" }
        list.scrollToPosition(now)
        runMain(50)
        if (now == position && dashboardItems().indexOfFirst(matches) == now) break
        position = now
    }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The server replacement's in-memory state (its seed and what the app changed), as the server holds it. */
object ServerState {
    fun field(name: String): Any = TestServer.state(name)
    val cfg: JsonObject get() = field("cfg") as JsonObject
    @Suppress("UNCHECKED_CAST")
    fun services() = field("services") as Map<Long, JsonObject>
    @Suppress("UNCHECKED_CAST")
    fun requests() = field("requests") as MutableMap<Long, JsonObject>
    @Suppress("UNCHECKED_CAST")
    fun reviews() = field("reviews") as List<JsonObject>
    @Suppress("UNCHECKED_CAST")
    fun tenants() = field("tenants") as Map<Long, JsonObject>
}

/** The texts of a view tree (a dialog's, a row's). */
fun View.texts(): List<String> = when (this) {
    is android.widget.TextView -> listOf(text.toString())
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The user taps the payment page's link [id]; the page answers with the address the app's web view is sent to. */
fun tapPageLink(html: String, id: String): String {
    val href = Regex("id=\"$id\" href=\"([^\"]+)\"").find(html)!!.groupValues[1]
    OkHttpClient.Builder().followRedirects(true).build().newCall(Request.Builder().url(href).build()).execute()
        .use { return it.request.url.toString() }
}
