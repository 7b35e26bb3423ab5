package ru.velrefen.requests

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.requests.list.RequestsTabFragment
import ru.velrefen.awaitMain
import ru.velrefen.openMain
import ru.velrefen.signInTenant

/**
 * Base of this package's tests: replies still on their way from an earlier test (which would end its session
 * on this test's token) arrive before the test starts, and this test's own before it ends.
 */
abstract class RequestsTest : ru.velrefen.ServerTest() {
    @org.junit.Before
    fun settleBefore() = ru.velrefen.runMain(300)

    /** The screens a test left open end with it: a form left started would keep later service cards from opening one. */
    @org.junit.After
    fun settleAfter() {
        ru.velrefen.runMain(300)
        ru.velrefen.app.screens.requests.new_request.NewRequestActivity.IS_ACTIVE = false
    }
}

/** The signed-in tenant's main screen, its requests loaded. */
fun mainScreen(phone: String = "79001234567", password: String = "Passw0rd!"): MainActivity {
    signInTenant(phone, password)
    return openMain() as MainActivity
}

/** "My requests" opened from the main screen's menu, as the user taps it. */
fun MainActivity.openRequests(): RequestsTabFragment {
    shadowOf(this).clickMenuItem(R.id.main_requests)
    return supportFragmentManager.findFragmentByTag(RequestsTabFragment::class.java.name) as RequestsTabFragment
}

/** The child fragment a ViewPager2 tab shows ("f" + position). */
fun Fragment.tab(position: Int): Fragment {
    var f: Fragment? = null
    awaitMain { childFragmentManager.findFragmentByTag("f$position")?.also { f = it }?.view != null }
    return f!!
}

/** A list's rows laid out, waiting until it holds [min] of them. */
fun RecyclerView.rows(min: Int = 1): List<View> {
    awaitMain { (adapter?.itemCount ?: 0) >= min }
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The texts of a view and its children. */
fun View.texts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && !v.text.isNullOrBlank()) out += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return out
}

/** The request as the server now holds it, read through the app's own model. */
fun serverRequest(id: Long): ru.velrefen.domain.models.Request {
    var r: ru.velrefen.domain.models.Request? = null
    ru.velrefen.data.models.RequestModel().getRequestInfo(id, { r = it }) { throw AssertionError(it.message) }
    awaitMain { r != null }
    return r!!
}

/** What the server answers the signed-in tenant on [path] (the app's own client and headers), as text. */
fun serverText(path: String): String {
    val m = ru.velrefen.modern.di.RetrofitModule()
    val base = ru.velrefen.data.LocalRepository.getInstance().endpoint.let { if (it.endsWith("/")) it else "$it/" }
    m.provideOkHttp(m.provideHttpLoggingInterceptor()).newCall(okhttp3.Request.Builder().url(base + path).build()).execute()
        .use { return it.body!!.string() }
}

/** The main screen opened from a push about request [id] ([tab] 0: its details, 1: its chat), as the start screen hands it on. */
fun openFromPush(id: Long, tab: Int, phone: String = "79001234567", password: String = "Passw0rd!"): MainActivity {
    signInTenant(phone, password)
    val bundle = android.os.Bundle()
    bundle.putBoolean("MainActivity.OPEN_FROM_PUSH_EXTRA", true)
    bundle.putInt("MainActivity.SCREEN_NAVIGATION_EXTRA", ru.velrefen.app.screens._base.PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_REQUEST_INFO.ordinal)
    bundle.putInt("MainActivity.TAB_NAVIGATION_EXTRA", tab)
    bundle.putLong("MainActivity.ENTITY_ID_TO_OPEN_EXTRA", id)
    MainActivity.openWithoutAnimation(ru.velrefen.App.getContext(), bundle)
    return ru.velrefen.Screens.next() as MainActivity
}

/** The request screen shown in the main screen. */
fun MainActivity.details(): ru.velrefen.app.screens.requests.details.RequestDetailsFragment {
    var f: ru.velrefen.app.screens.requests.details.RequestDetailsFragment? = null
    awaitMain { (supportFragmentManager.fragments.firstOrNull { it is ru.velrefen.app.screens.requests.details.RequestDetailsFragment }
        as ru.velrefen.app.screens.requests.details.RequestDetailsFragment?)?.also { f = it } != null }
    return f!!
}

/** A small picture file, as a picker hands it back. */
fun pictureUri(name: String = "photo.jpg"): android.net.Uri {
    val file = java.io.File(ru.velrefen.App.getContext().cacheDir, name)
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file)
    return android.net.Uri.fromFile(file)
}

/** The rows of the info tab of the request screen shown in [main]. */
fun infoRows(main: MainActivity, min: Int = 2): List<View> =
    main.details().tab(0).requireView().findViewById<RecyclerView>(R.id.request_info_list).rows(min)

/** The row of [rows] that shows the view [id] (a button of the request), tapped. */
fun tapIn(rows: List<View>, id: Int) = rows.mapNotNull { it.findViewById<View>(id) }.first { it.visibility == View.VISIBLE }.performClick()

const val TENANT2 = "79007654321"
const val TENANT2_PASSWORD = "Secret123"

/** The tenant's address [id] as the app loads it. */
fun tenantAddress(id: Long): ru.velrefen.domain.models.ConfigurationItem {
    var list: ru.velrefen.domain.models.ConfigurationItemsList? = null
    ru.velrefen.data.models.ConfigurationItemInfoModel().loadConfigurationItemsList({ list = it }) { throw AssertionError(it.message) }
    awaitMain { list != null }
    return list!!.configurationItems.first { it.id == id }
}

/** The dialog shown last, its positive button tapped after [fill] has typed into it. */
fun answerLatestDialog(fill: (android.app.Dialog) -> Unit = {}) {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
    fill(dialog)
    when (dialog) {
        is androidx.appcompat.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        is android.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }
    awaitMain { true }
}

/** The texts the dialog shown last holds. */
fun latestDialogTexts(): List<String> = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView?.texts().orEmpty()

/** Waits for the dialog shown last to hold [text]. */
fun awaitDialogWith(text: String) = awaitMain { latestDialogTexts().any { text in it } }
