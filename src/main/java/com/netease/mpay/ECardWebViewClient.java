/*
 * Steers the ECard WebView from the local loading page (pageState 1) to the pay page (2). When the
 * loading page finishes, it posts a ReloadUrlRunnable after 33 ms to load initialUrl, at most once
 * per client. When the pay page finishes, it clears history once, so back cannot reach the loading
 * page. Started and overridden URLs go through the command parser first; a return to the loading
 * page after leaving it ends the activity with result code 2.
 */
package com.netease.mpay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ECardWebViewClient extends WebViewClient {
    final ECardWebActivity activity;
    String initialUrl;

    private boolean pageFinishedCleared;
    private boolean reloadScheduled;


    public ECardWebViewClient(ECardWebActivity activity, String initialUrl) {
        super();
        this.activity = activity;
        this.initialUrl = initialUrl;

        // 1: loading page, 2: pay page
        activity.pageState = 1;
        pageFinishedCleared = false;
        reloadScheduled = false;
    }

    private boolean shouldInterceptUrl(WebView view, String url) {
        // Go-back is re-enabled for every URL, so only a command on the current page can turn it
        // off.
        activity.jsCommandHandler.setGoBackEnabled(true);

        // Command URLs keep loading and leave pageState unchanged.
        if (activity.jsCommandHandler.handleUrl(url)) {
            ErrorLogger.logMessage(url + " is url-js-command");
            return false;
        }

        Integer targetState;
        // Every URL other than the loading asset counts as the pay page, including later
        // navigations.
        if (url.equals("file:///android_asset/netease_mpay/loading.html")) {
            targetState = 1;
        } else {
            targetState = 2;
        }

        // Returning to the loading page after the pay page was shown ends the payment.
        if (targetState == 1 && activity.pageState != 1) {

            activity.errorHandler.finishWithResultCode(2);
            // True makes onPageStarted stop the load and shouldOverrideUrlLoading cancel it.
            return true;
        }

        activity.pageState = targetState;
        return false;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (UrlCommandParser.isJsCommand(url)) return;

        // History is cleared on the first pay-page finish, so the loading page drops out of it.
        if (activity.pageState == 2 && !pageFinishedCleared) {
            view.clearHistory();
            pageFinishedCleared = true;
        }

        // Only the loading page's finish schedules a reload, and only once, since reloadScheduled
        // is never reset.
        if (activity.activity.isFinishing() ||
                activity.pageState != 1 || reloadScheduled) {
            return;
        }

        new Handler().postDelayed(new ReloadUrlRunnable(this, view), 33);
        reloadScheduled = true;

    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (activity.activity.isFinishing()) return;

        ErrorLogger.logMessage("URL:onPageStarted: " + url);

        if (shouldInterceptUrl(view, url)) {
            view.stopLoading();
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (this.activity.activity.isFinishing()) return;

        WebErrorHandler.showWebErrorDialog(activity.activity, view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.activity.isFinishing()) return false;

        ErrorLogger.logMessage("URL:Override: " + url);

        // A URL the parser handles returns false and loads; other URLs are cancelled only when
        // shouldInterceptUrl says so. For non-command URLs, handleUrl runs here and again inside
        // shouldInterceptUrl.
        return (!activity.jsCommandHandler.handleUrl(url) && shouldInterceptUrl(view, url));
    }
}
