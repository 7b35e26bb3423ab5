package ru.velrefen.app.screens.esialogin

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import ru.velrefen.App
import ru.velrefen.data.models.LoginModel
import ru.velrefen.databinding.ActivityEsiaLoginBinding
import ru.velrefen.domain.models.RegistrationSettings

/**
 * ESIA (Gosuslugi) sign-in page in a web view. When the page goes to the redirect address, the
 * code it carries is returned as RESULT_OK with the extras CODE and REDIRECT_URL. Without the
 * extras ESIA_URL and REDIRECT_URL the addresses come from the instance's registration settings.
 */
class EsiaLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEsiaLoginBinding
    private var redirectUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEsiaLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initWebView()

        val esiaUrl = intent.getStringExtra(ESIA_URL)
        val redirect = intent.getStringExtra(REDIRECT_URL)
        if (!esiaUrl.isNullOrBlank() && !redirect.isNullOrBlank()) {
            openPage(esiaUrl, redirect)
        } else {
            loadSettings()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        binding.webViewLayout.settings.javaScriptEnabled = true
        binding.webViewLayout.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleUrl(request.url.toString())

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)
        }
    }

    private fun loadSettings() {
        LoginModel.getRegistrationSettings({ settings ->
            val gateway = settings?.esiaGatewayUrl
            val redirect = settings?.esiaRedirectUrl
            if (gateway.isNullOrBlank() || redirect.isNullOrBlank()) {
                finish()
            } else {
                openPage(buildEsiaUrl(settings), redirect)
            }
        }, { error ->
            App.showToast(error.errorMessage)
            finish()
        })
    }

    private fun openPage(esiaUrl: String, redirect: String) {
        redirectUrl = redirect
        binding.webViewLayout.loadUrl(esiaUrl)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * A page under the redirect address ends the sign-in: with a code it is a success, without one
     * (the user cancelled) the screen closes with no result.
     */
    private fun handleUrl(url: String): Boolean {
        val redirect = redirectUrl
        if (redirect.isNullOrBlank() || !url.startsWith(redirect)) return false
        val code = Uri.parse(url).getQueryParameter("code")
        if (code.isNullOrBlank()) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra(CODE, code).putExtra(REDIRECT_URL, redirect))
        }
        finish()
        return true
    }

    companion object {
        const val ESIA_URL = "ESIA_URL"
        const val REDIRECT_URL = "REDIRECT_URL"
        const val CODE = "CODE"

        /**
         * The same address the phone screen builds from the settings.
         */
        private fun buildEsiaUrl(settings: RegistrationSettings): String =
            settings.esiaGatewayUrl +
                    "?client_id=" + settings.clientId +
                    "&redirect_uri=" + settings.esiaRedirectUrl +
                    "&response_type=code&scope=openid%20profile&force_esia=true"
    }
}
