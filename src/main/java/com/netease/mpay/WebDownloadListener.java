/*
 * Set as a WebView's download listener, it ignores the user agent, disposition, type and length
 * and asks the owner's activity to open the URL with ACTION_VIEW.
 */
package com.netease.mpay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download link on the account-center page is handed to the system (the browser), since the
 * page's WebView cannot download.
 */
class WebDownloadListener implements DownloadListener {
    final WebLoginActivity owner;

    WebDownloadListener(WebLoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            owner.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logException(e);
        }
    }
}
