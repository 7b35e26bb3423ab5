package ru.velrefen.profile

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.app.screens.dashboard.DashboardFragment
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.profile.ProfileFragment
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository
import ru.velrefen.openMain
import ru.velrefen.signInTenant

/** Tenants of the seed kept for these tests (their data is changed, so no other test signs in with them). */
const val EDITED = "79001110001"
const val DELETED = "79001110002"
const val PHONE_CHANGED = "79001110003"
const val ACCOUNT_ADDED = "79001110004"

/** The tenant signs in, the main screen opens on the dashboard and the user taps the dashboard's profile item. */
fun openProfile(phone: String = EDITED, password: String = "Profile1!"): Pair<MainActivity, ProfileFragment> {
    signInTenant(phone, password)
    val main = openMain() as MainActivity
    fun shown(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)
    awaitMain { shown() is DashboardFragment && LocalRepository.getInstance().userBaseConfigurationItemId != null }
    shadowOf(main).clickMenuItem(R.id.dashboard_user)
    awaitMain { (shown() as? ProfileFragment)?.view?.findViewById<View>(R.id.content)?.isShown == true }
    return main to shown() as ProfileFragment
}

fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

fun Fragment.type(id: Int, text: String) = requireView().findViewById<TextView>(id).setText(text)

/** The edit panel the profile shows in its sliding layout. */
fun ProfileFragment.panel(): Fragment = childFragmentManager.findFragmentById(R.id.sliding_parent)!!

/** The text of the showing dialog that holds [text], waiting for it while the app talks to the server. */
fun awaitDialog(text: String): android.app.Dialog {
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    var found: android.app.Dialog? = null
    awaitMain {
        found = org.robolectric.shadows.ShadowDialog.getShownDialogs()
            .lastOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(text) } }
        found != null
    }
    return found!!
}

/** The user taps the dialog's button [id]. */
fun android.app.Dialog.tap(id: Int) {
    findViewById<View>(id).performClick()
    ru.velrefen.runMain(50)
}

/** The tenant's address [id] as the app loads it from the server. */
fun address(id: Long): ru.velrefen.domain.models.ConfigurationItem {
    var list: ru.velrefen.domain.models.ConfigurationItemsList? = null
    ru.velrefen.data.models.ConfigurationItemInfoModel().loadConfigurationItemsList({ list = it }) { throw AssertionError(it.message) }
    awaitMain { list != null }
    return list!!.configurationItems.first { it.id == id }
}

/** The signed-in tenant as the server holds him now. */
fun serverUser(): ru.velrefen.domain.models.user.User {
    var user: ru.velrefen.domain.models.user.User? = null
    ru.velrefen.data.models.UserModel().getUserInfo({ user = it!!.user }) { throw AssertionError(it?.message) }
    awaitMain { user != null }
    return user!!
}
