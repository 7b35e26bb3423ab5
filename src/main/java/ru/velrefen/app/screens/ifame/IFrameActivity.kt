/*
 * Shows a web page full screen in a WebView under a title bar with a close button. Callers use
 * open to pass the title and URL as intent extras, and onCreate reads them back, turns on
 * JavaScript and exposes a bridge through which the page itself can close the screen.
 */
package ru.velrefen.app.screens.ifame

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import ru.velrefen.app.screens._base.AppActivity
import ru.velrefen.databinding.WidgetBottomIframeWebviewBinding

class IFrameActivity : AppActivity() {

    private lateinit var binding: WidgetBottomIframeWebviewBinding

    /**
     * Inflates the binding and hands its root to the base activity; onCreate reads binding right
     * after super.onCreate, so this must have run by then.
     */
    override fun getLayoutView(): View {
        binding = WidgetBottomIframeWebviewBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.textNameScreen.text = intent.getStringExtra(ARG_IFRAME_TEXT).orEmpty()
        binding.buttonClose.setOnClickListener { onBackPressed() }
        binding.webView.webViewClient = IFrameWebViewClient()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.addJavascriptInterface(object : IFrameInterface {
            @JavascriptInterface
            override fun closeIframe() {
                // Bridge calls arrive off the main thread, so the close is posted to the UI
                // thread.
                runOnUiThread { onBackPressed() }
            }
        }, "AndroidInterface")
        // A missing extra becomes an empty string rather than null.
        val url: String = intent.getStringExtra(ARG_IFRAME_URL).orEmpty()
        binding.webView.loadUrl(url)
    }

    companion object {
        const val ARG_IFRAME_TEXT = "iframe_text"
        const val ARG_IFRAME_URL = "iframe_url"

        @JvmStatic
        fun open(context: Context, text: String, url: String) {
            val intent = Intent(context, IFrameActivity::class.java)
            intent.putExtra(ARG_IFRAME_TEXT, text)
            intent.putExtra(ARG_IFRAME_URL, url)
            context.startActivity(intent)
        }
    }
}
