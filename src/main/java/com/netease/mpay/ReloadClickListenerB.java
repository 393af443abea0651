package com.netease.mpay;

import android.content.DialogInterface;
import android.webkit.WebView;

final class ReloadClickListenerB implements DialogInterface.OnClickListener {

    final WebView  webView;

    ReloadClickListenerB(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        webView.reload();
    }

}
