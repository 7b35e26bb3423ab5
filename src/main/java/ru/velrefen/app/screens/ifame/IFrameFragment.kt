/*
 * Fragment version of the full-screen web view: the title and URL come from its arguments, set
 * through setIFrameInfo, and load into a WebView with JavaScript on but no page-to-app bridge.
 * Back presses step back through the page history first and leave the screen only once there is
 * none.
 */
package ru.velrefen.app.screens.ifame

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.databinding.WidgetBottomIframeWebviewBinding

class IFrameFragment : AppFragment() {

    private lateinit var binding: WidgetBottomIframeWebviewBinding

    /**
     * Nothing happens here; the view comes from onCreateView and its wiring from onViewCreated.
     */
    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = WidgetBottomIframeWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.textNameScreen.text = arguments?.getString(ARG_IFRAME_TEXT).orEmpty()
        binding.buttonClose.setOnClickListener {
            activity?.onBackPressed()
        }
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        val url: String = arguments?.getString(ARG_IFRAME_URL).orEmpty()
        binding.webView.loadUrl(url)
    }

    override fun clearStackBeforeOpen(): Boolean = false

    /**
     * Returns false when the WebView used the back press to go to the previous page, so the
     * fragment should stay open; otherwise the base rule decides.
     */
    override fun canOnBackPressed(): Boolean {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return false
        }
        return super.canOnBackPressed()
    }

    /**
     * Merges into any existing arguments instead of replacing them, so other keys survive;
     * onViewCreated reads these values once, so set them before the view is created.
     */
    fun setIFrameInfo(text: String, url: String) {
        var args: Bundle? = arguments
        if (args == null) {
            args = Bundle()
        }
        args.putString(ARG_IFRAME_TEXT, text)
        args.putString(ARG_IFRAME_URL, url)
        arguments = args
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
