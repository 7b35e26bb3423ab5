package ru.velrefen.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.velrefen.App;

/**
 * For web views that show a description page: a link the user follows opens outside the app
 * (browser, dialer, mail), and the page itself stays. Subclasses may handle some links
 * themselves in processUri.
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return processUri(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return processUri(Uri.parse(url));
    }

    /**
     * Returns true when the link was handled, so the web view does not load it; a link no app can
     * open is left to the web view.
     */
    protected boolean processUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
