package ru.velrefen.pay

import java.lang.reflect.Proxy
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.velrefen.awaitMain

/** A screen's view contract that records what the controller asks it to show (the screen class stands in its place). */
class Shown<V : Any>(type: Class<V>) {
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    @Suppress("UNCHECKED_CAST")
    val view: V = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
        if (m.declaringClass == Any::class.java) return@newProxyInstance if (m.name == "equals") false else if (m.name == "hashCode") 0 else "view"
        calls += m.name to (args?.toList() ?: emptyList())
        when (m.returnType) { java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; java.lang.Long.TYPE -> 0L; else -> null }
    } as V

    fun has(name: String) = calls.any { it.first == name }
    /** The arguments of the first call of [name], waiting for it while the app talks to the server. */
    fun await(name: String, timeoutMs: Long = 10_000): List<Any?> {
        awaitMain(timeoutMs) { has(name) }
        return calls.first { it.first == name }.second
    }
}

/** The user taps the widget page's link with [name]'s id (the WebView follows it); returns the URL the app's WebView client is sent to. */
fun tapWidgetLink(html: String, id: String, card: String? = null): String {
    var href = Regex("id=\"$id\" href=\"([^\"]+)\"").find(html)!!.groupValues[1]
    if (card != null) href = href.replace(Regex("card=\\d+"), "card=$card")
    val client = OkHttpClient.Builder().followRedirects(true).build()
    client.newCall(Request.Builder().url(href).build()).execute().use { return it.request.url.toString() }
}

/** The tenant's address [id] as the app loads it. */
fun address(id: Long): ru.velrefen.domain.models.ConfigurationItem {
    var list: ru.velrefen.domain.models.ConfigurationItemsList? = null
    ru.velrefen.data.models.ConfigurationItemInfoModel().loadConfigurationItemsList({ list = it }) { throw AssertionError(it.message) }
    awaitMain { list != null }
    return list!!.configurationItems.first { it.id == id }
}
