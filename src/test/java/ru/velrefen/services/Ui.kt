package ru.velrefen.services

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.velrefen.R
import ru.velrefen.awaitMain
import ru.velrefen.openMain
import ru.velrefen.signInTenant
import ru.velrefen.texts

/** Tenant with two addresses (131, 132), no debts and meters 711–713 of its own. */
const val TENANT = "79002220001"
const val PASSWORD = "Meters1!"

/** Tenant owing more than the debtor threshold at its one address, 133. */
const val DEBTOR = "79002220003"
const val DEBTOR_PASSWORD = "Meters3!"

/** The main screen of the signed-in tenant with the bottom section [itemId] picked as the user picks it. */
fun mainAt(itemId: Int, phone: String = TENANT, password: String = PASSWORD): Activity {
    signInTenant(phone, password)
    val main = openMain()
    main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = itemId
    return main
}

/** The screen shown in the main container. */
fun shown(main: Activity): Fragment? = (main as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)

fun texts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)

/** Waits until the user sees [text] under [root]. */
fun awaitText(root: () -> View, text: String, timeoutMs: Long = 10_000) {
    try {
        awaitMain(timeoutMs) { find(root(), text) != null }
    } catch (e: IllegalStateException) {
        throw AssertionError("\"$text\" not shown; shown: ${texts(root())}")
    }
}

/** The view showing exactly [text], else the first one whose text contains it. */
fun find(root: View, text: String): View? = find(root) { it == text } ?: find(root) { it.contains(text) }

private fun find(root: View, match: (String) -> Boolean): View? {
    if (!root.isShown) return null
    if (root is TextView && match(root.text?.toString() ?: "")) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
    return null
}

/** The user taps the row or button that shows [text]. */
fun tap(root: View, text: String) {
    var v: View = find(root, text) ?: throw AssertionError("\"$text\" not shown; shown: ${texts(root)}")
    while (!v.hasOnClickListeners()) v = v.parent as? View ?: throw AssertionError("nothing to tap at \"$text\"")
    v.performClick()
}

/** The tenant's address [id] as the app loads it. */
fun address(id: Long): ru.velrefen.domain.models.ConfigurationItem {
    var list: ru.velrefen.domain.models.ConfigurationItemsList? = null
    ru.velrefen.data.models.ConfigurationItemInfoModel().loadConfigurationItemsList({ list = it }) { throw AssertionError(it.message) }
    awaitMain { list != null }
    return list!!.configurationItems.first { it.id == id }
}

/** The server replacement's records of one kind (requests, invoices, meterValues...), as it keeps them. */
@Suppress("UNCHECKED_CAST")
fun records(kind: String): List<com.google.gson.JsonObject> {
    val state = ru.velrefen.TestServer.state
    val map = ru.velrefen.TestServer.state(kind) as Map<Long, com.google.gson.JsonObject>
    synchronized(state) { return map.values.toList() }
}

/** The laid-out row of the list [listId] under [root] that shows [text]. */
fun row(root: View, listId: Int, text: String): View {
    val list = root.findViewById<androidx.recyclerview.widget.RecyclerView>(listId)
    for (i in 0 until list.childCount) if (find(list.getChildAt(i), text) != null) return list.getChildAt(i)
    throw AssertionError("no row \"$text\" in ${texts(list)}")
}
