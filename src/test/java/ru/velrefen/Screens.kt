package ru.velrefen

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Screens as the host runs them: the launcher intent, and each activity the app starts, created in turn. */
object Screens {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** The launcher activity, started from the launcher intent the manifest names. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The intent of the next activity the app starts, waiting up to [timeoutMs]; null if none. */
    fun nextIntent(timeoutMs: Long = 10_000): Intent? {
        var intent: Intent? = null
        try {
            awaitMain(timeoutMs) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        } catch (e: IllegalStateException) {
            return null
        }
        return intent
    }

    /** The next activity the app starts, created as the host creates it. */
    fun next(timeoutMs: Long = 10_000): Activity =
        start(nextIntent(timeoutMs) ?: throw AssertionError("no screen was opened"))

    /** The text a user sees on the screen. */
    fun visibleText(activity: Activity): List<String> = texts(activity.window.decorView)
}

/** The texts a user sees under [root]. */
fun texts(root: View): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (v is TextView && !v.text.isNullOrBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** Every fragment of the activity, nested ones included. */
fun fragments(activity: FragmentActivity): List<Fragment> {
    fun walk(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { walk(it) }
    return activity.supportFragmentManager.fragments.flatMap { walk(it) }
}
