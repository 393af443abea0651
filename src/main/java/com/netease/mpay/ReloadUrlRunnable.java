/*
 * Posted by ECardWebViewClient after the loading page finishes; loads the client's initialUrl into
 * the WebView.
 */
package com.netease.mpay;

import android.webkit.WebView;

class ReloadUrlRunnable implements Runnable {
    final ECardWebViewClient client;
    final WebView view;

    ReloadUrlRunnable(ECardWebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run() {
        view.loadUrl(client.initialUrl);
    }
}
