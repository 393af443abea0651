/*
 * Dialog button handler that reloads the current page of the WebView it was given, whichever
 * button was pressed.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.webkit.WebView;

final class ReloadClickListener implements DialogInterface.OnClickListener {

    final WebView webView;

    ReloadClickListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        webView.reload();
    }

}
