package ru.velrefen.news

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.TestServer
import ru.velrefen.app.screens.ifame.IFrameActivity
import ru.velrefen.app.screens.invoice.info.InvoiceInfoActivity
import ru.velrefen.app.screens.pdf_viewer.PdfViewerActivity
import ru.velrefen.app.screens.verification.AuthUserVerificationActivity
import ru.velrefen.awaitMain
import ru.velrefen.signInTenant

/** F3, F4, F5: the PDF viewer, the in-app web page and the month picker, each from a screen that uses it. */
@RunWith(AndroidJUnit4::class)
class ViewersTest : ServerTest() {

    /** F3: a bill's PDF: the user allows storage access, the download manager reports the file done, the viewer shows the PDF fetched from the server. */
    @Test
    fun billsPdfIsFetchedAndShown() {
        val viewer = openBillPdf()
        val ask = shadowOf(viewer).lastRequestedPermission
        shadowOf(Screens.app).grantPermissions(*ask.requestedPermissions)
        viewer.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        downloadDone(viewer, DownloadManager.STATUS_SUCCESSFUL)
        val pdf = viewer.findViewById<PDFView>(R.id.pdf_view)
        awaitMain { pdf.pageCount > 0 }
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.progress).visibility)
        assertTrue(viewer.supportActionBar!!.title.toString().endsWith("501.pdf"))
    }

    /** F3: with storage access already given the download starts without asking; a failed download is reported. */
    @Test
    fun pdfWithAccessGivenDownloadsAtOnceAndAFailureIsReported() {
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val viewer = openBillPdf()
        assertEquals(null, shadowOf(viewer).lastRequestedPermission)
        downloadDone(viewer, DownloadManager.STATUS_FAILED)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.progress).visibility)
        assertEquals(-1, viewer.findViewById<PDFView>(R.id.pdf_view).pageCount)
    }

    /** The tenant's bill 501 opened as the bills list opens it, and its PDF tapped. */
    private fun openBillPdf(): PdfViewerActivity {
        signInTenant()
        val info = Screens.start(Intent(Screens.app, InvoiceInfoActivity::class.java).putExtra("ARG_INVOICE_ID", 501L))
        val rows = info.findViewById<RecyclerView>(R.id.recycler_view)
        awaitMain { rows.adapter != null && rows.childCount > 0 }
        rows.getChildAt(0).findViewById<View>(R.id.attachment).performClick()
        return Screens.next() as PdfViewerActivity
    }

    /** The device's download manager finishes the one download asked for with [status] and says so. */
    private fun downloadDone(viewer: PdfViewerActivity, status: Int) {
        val downloads = shadowOf(Screens.app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        val id = (0L..10L).first { downloads.getRequest(it) != null }
        shadowOf(downloads.getRequest(id)).status = status
        viewer.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        awaitMain { viewer.findViewById<View>(R.id.progress).visibility == View.GONE }
    }

    /** F4: the in-app page opened as a service card opens it (title and address of the card's button); the page's close bridge closes it. */
    @Test
    fun inAppPageShowsItsAddressAndItsBridgeClosesIt() {
        val url = TestServer.url() + "pages/offer"
        val page = Screens.start(Intent(Screens.app, IFrameActivity::class.java).putExtra("iframe_text", "Подробнее").putExtra("iframe_url", url))
        assertEquals("Подробнее", page.findViewById<TextView>(R.id.text_name_screen).text.toString())
        val web = page.findViewById<WebView>(R.id.web_view)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("AndroidInterface") as ru.velrefen.app.screens.ifame.IFrameInterface
        bridge.closeIframe()
        awaitMain { page.isFinishing }
    }

    /** F5: the month picker lists the months from the current one back to its minimum; the picked month fills the form. */
    @Test
    fun monthPickedInThePanelFillsThePeriod() {
        signInTenant()
        val screen = Screens.start(Intent(Screens.app, AuthUserVerificationActivity::class.java))
        screen.findViewById<View>(R.id.period).performClick()
        val months = screen.findViewById<RecyclerView>(R.id.scroll)
        months.measure(0, 0); months.layout(0, 0, 1000, 2000)
        awaitMain { months.childCount == 4 } // this month and three back
        val cal = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -3) }
        val oldest = months.getChildAt(3)
        assertTrue(texts(oldest).first().contains(cal.get(java.util.Calendar.YEAR).toString()))
        oldest.performClick()
        assertEquals(texts(oldest).first(), screen.findViewById<TextView>(R.id.period).text.toString())
    }
}
