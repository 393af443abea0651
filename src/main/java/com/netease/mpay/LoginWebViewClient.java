/*
 * A WebViewClient whose only change is in shouldOverrideUrlLoading, so page loading otherwise
 * keeps the default behaviour.
 */
package com.netease.mpay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient {

    final LoginWebActivity owner;

    LoginWebViewClient(LoginWebActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the WebView load every address itself; true would cancel the load.
        return false;
    }

}
