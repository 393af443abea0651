package com.netease.mpay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands each address the OAuth page loads to the page, which ends on a sign-in result.
 */
class OauthWebViewClient extends WebViewClient {

    final OauthLoginActivity owner;

    OauthWebViewClient(OauthLoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return owner.handleUrl(url);
    }
}
