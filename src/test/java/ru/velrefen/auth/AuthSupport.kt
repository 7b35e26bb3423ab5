package ru.velrefen.auth

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.TestServer
import ru.velrefen.app.widgets.PinView
import ru.velrefen.awaitMain
import ru.velrefen.runMain

/** Typing and tapping as a user does on the sign-in screens. */
fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

fun tap(a: Activity, id: Int) {
    runMain(200)
    a.findViewById<View>(id).performClick()
}

/** The next screen the app opens, checked to be of [cls]. */
fun <T : Activity> nextScreen(cls: Class<T>): T = Screens.next().also { assertEquals(cls, it.javaClass) } as T

/** The launcher on a fresh install leads to phone entry. */
fun phoneScreen(): Activity = Screens.launch().let { Screens.next() }

/** Types the phone on the phone entry screen, accepts the terms if asked, taps "next". */
fun sendPhone(screen: Activity, phone: String) {
    runMain(300)
    type(screen, R.id.editLoginPhone, phone)
    val agree = screen.findViewById<CheckBox>(R.id.checkPersonalData)
    if (agree.isShown && !agree.isChecked) agree.performClick()
    tap(screen, R.id.sendButton)
}

/** Waits for the code the server "sent" to [phone] and for the screen to take in the reply (its countdown shows). */
fun awaitCode(screen: Activity, phone: String) =
    awaitMain { TestServer.server.lastCode(phone) != null && screen.findViewById<View?>(R.id.mesRepeat)?.isShown != false }

/** The code the server "sent" to [phone], typed into the code field [pinId]. */
fun typeCode(screen: Activity, pinId: Int, phone: String) {
    awaitCode(screen, phone)
    runMain(300)
    screen.findViewById<PinView>(pinId).setText(TestServer.server.lastCode(phone))
}

/** Taps the digits of [pin] on the screen's number keyboard. */
fun tapPin(screen: Activity, pin: String) {
    val keys = intArrayOf(R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9)
    pin.forEach { screen.findViewById<View>(keys[it - '0']).performClick() }
    runMain(300)
}

/** The server replacement's settings (its seed state), changed by a test for one case and put back. */
fun <T> withServerSetting(path: String, key: String, value: String, block: () -> T): T {
    val cfg = TestServer.state("cfg") as JsonObject
    val obj = if (path.isEmpty()) cfg else cfg.getAsJsonObject(path)
    val old = obj.get(key)
    obj.add(key, com.google.gson.JsonParser.parseString(value))
    try {
        return block()
    } finally {
        obj.add(key, old)
    }
}

/** The text of the dialogs the screen shows. */
fun dialogText(a: Activity): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v is android.widget.TextView && v.isShown && !v.text.isNullOrBlank()) out += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    (a as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<androidx.fragment.app.DialogFragment>().forEach { d -> d.view?.let { walk(it) } }
    return out
}
