/*
 * Shows a web page inside an activity and returns a result once a URL containing "data=" appears.
 * onCreate reads the ASC_URL, TERM_URL, MD and PA_REQ extras, clears cookies and the WebView
 * cache, and POSTs PaReq, MD and TermUrl as a form-encoded body to the ASC_URL. The WebViewClient
 * checks each URL the page navigates to, and the first one containing "data=" ends the activity
 * through getMD with RESULT_OK. The returned MD extra is the MD that was passed in when text
 * follows the last "data=", and null when nothing follows it.
 */
package ru.velrefen.app.googlepayutils

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URLEncoder
import java.nio.charset.Charset
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity

class GooglePayWebViewActivity : AppActivity() {

    companion object {
        const val ASC_URL = "ASC_URL"
        const val TERM_URL = "TERM_URL"
        const val MD = "MD"
        const val PA_REQ = "PA_REQ"

        private const val emptyString = ""
        private const val codeDelim = "data="

        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, GooglePayWebViewActivity::class.java))
        }
    }

    private val webViewLayout: WebView
        get() = findViewById(R.id.webViewLayout)

    override fun showBackButton(): Boolean = true
    override fun getLayoutId(): Int = R.layout.activity_esia_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing URL or MD becomes an empty string, and so does a missing TermUrl or PaReq when
        // the body is built below.
        val ascUrl = intent.getStringExtra(ASC_URL) ?: emptyString
        val termUrl = intent.getStringExtra(TERM_URL)
        val md = intent.getStringExtra(MD) ?: emptyString
        val paReq = intent.getStringExtra(PA_REQ)

        webViewLayout.settings.javaScriptEnabled = true
        // The null callback means no completion is awaited, and flush writes the cleared cookie
        // store to disk before the page loads.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webViewLayout.settings.javaScriptEnabled = true
        webViewLayout.clearCache(true)
        webViewLayout.settings.setAppCacheEnabled(false)
        webViewLayout.settings.domStorageEnabled = true
        webViewLayout.settings.loadWithOverviewMode = true

        webViewLayout.webViewClient = object : WebViewClient() {

            // Both overloads run the same check, so the URL is caught whichever one the platform
            // calls. Returning false lets the WebView go on loading the URL itself.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (request.url.toString().contains(codeDelim)) {
                    getMD(request.url.toString(), md)
                }
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    if (url.contains(codeDelim)) {
                        getMD(url, md)
                    }
                }
                return false
            }
        }

        // Each value is URL-encoded in UTF-8, so an MD of "a b&c" is sent as "a+b%26c" and cannot
        // break the field separators.
        val arguments = "PaReq=" + URLEncoder.encode(paReq ?: emptyString, "UTF-8") + "&MD=" + URLEncoder.encode(md, "UTF-8") + "&TermUrl=" + URLEncoder.encode(termUrl ?: emptyString, "UTF-8")
        webViewLayout.postUrl(ascUrl, arguments.toByteArray(Charset.forName("UTF-8")))
    }

    private fun getMD(url: String, firstMd: String) {
        // For "…?data=abc" the text after the last "data=" is "abc", which is non-empty, so the
        // original MD is returned. For "…?data=" the text is empty and the result is null.
        val mdValue = if (getMDFromUrl(url).isEmpty()) null else firstMd
        val intent = Intent().apply {
            putExtra(MD, mdValue)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun getMDFromUrl(url: String): String {
        return if (url.contains(codeDelim))
            url.substringAfterLast(codeDelim)
        else emptyString
    }
}
