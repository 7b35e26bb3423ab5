package ru.velrefen.news

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.awaitMain
import ru.velrefen.openMain
import ru.velrefen.signInTenant

/** The tenant's main screen switched to the news section through the bottom navigation; returns it with the news list. */
fun openNewsSection(): Pair<AppCompatActivity, RecyclerView> {
    signInTenant()
    val main = openMain() as AppCompatActivity
    main.findViewById<View>(R.id.navigation_adverts).performClick()
    awaitMain { main.findViewById<RecyclerView>(R.id.adverts_list)?.adapter?.itemCount ?: 0 > 0 }
    return main to main.findViewById(R.id.adverts_list)
}

/** The row of the list whose text holds [title], laid out (the list scrolled to it). */
fun RecyclerView.rowWith(title: String): View {
    for (i in 0 until adapter!!.itemCount) {
        scrollToPosition(i)
        awaitMain { findViewHolderForAdapterPosition(i) != null }
        val row = findViewHolderForAdapterPosition(i)!!.itemView
        if (texts(row).any { it.contains(title) }) return row
    }
    throw AssertionError("no row with $title")
}

/** The texts shown inside [v]. */
fun texts(v: View): List<String> = if (v is android.widget.TextView) listOf(v.text.toString())
    else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

fun shown(activity: android.app.Activity) = Screens.visibleText(activity).joinToString(" | ")

/** The device's gallery: the pictures it holds, served under content Uris of its own. */
class GalleryProvider : android.content.ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: android.net.Uri) = "image/png"
    override fun openFile(uri: android.net.Uri, mode: String): android.os.ParcelFileDescriptor =
        android.os.ParcelFileDescriptor.open(java.io.File(context!!.cacheDir, uri.lastPathSegment!!), android.os.ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(u: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): android.database.Cursor? = null
    override fun insert(u: android.net.Uri, v: android.content.ContentValues?): android.net.Uri? = null
    override fun delete(u: android.net.Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
}

/** A photo as the device's gallery hands it over: a content Uri of the gallery. */
fun galleryPhoto(name: String): android.net.Uri {
    org.robolectric.Robolectric.setupContentProvider(GalleryProvider::class.java, "gallery")
    val bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
    java.io.File(Screens.app.cacheDir, name).outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return android.net.Uri.parse("content://gallery/$name")
}

/** The gallery's answer with several picked items. */
fun galleryAnswer(vararg uris: android.net.Uri): android.content.Intent {
    val clip = android.content.ClipData.newRawUri("picked", uris[0])
    for (u in uris.drop(1)) clip.addItem(android.content.ClipData.Item(u))
    return android.content.Intent().also { it.clipData = clip }
}

/** The text of the dialog shown last. */
fun dialogText(): List<String> = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)
