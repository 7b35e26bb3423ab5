package ru.velrefen.app.screens.ifame

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the pages of the in-app web screen inside its WebView.
 */
class IFrameWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false
}
