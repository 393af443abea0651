/*
 * A Runnable holding the epay client and its WebView; run() reads client.initialUrl when it runs,
 * not when it is built, and like any WebView call must run on the UI thread.
 */
package com.netease.mpay;

import android.webkit.WebView;

/**
 * Loads the epay client's pay url; it is posted once, after the loading page finishes.
 */
class EpayReloadUrlRunnable implements Runnable {
    final EpayWebViewClient client;
    final WebView view;

    EpayReloadUrlRunnable(EpayWebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run() {
        view.loadUrl(client.initialUrl);
    }
}
