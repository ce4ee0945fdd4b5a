package com.zalridex.videodownloaderinstagram.Utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page that a link opens inside the same WebView.
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets this WebView load the page itself instead of handing it to a browser.
        return false;
    }
}
