/*
 * A web view client that checks every url the page loads. Urls that UrlCommandParser marks as pay
 * success start PayAsyncTask, and epay redirects end the host with "1"; either way the WebView
 * stops loading that url. loadState starts at 1 and becomes 2 once the payment page is requested
 * after the first page finishes, and historyCleared lets the history wipe that follows happen only
 * once. Nothing is acted on while the host activity is finishing.
 */
package com.netease.mpay;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.QueryStringBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Web view client for AlipayWebActivity. It routes pay-success and redirect urls, and loads
 * payPageUrl once with the order parameters appended.
 */
class AlipayWebViewClient extends WebViewClient {
    final AlipayWebActivity host;
    private UrlCommandParser urlRouter;
    /**
     * 1 until payPageUrl is requested, then 2 for the rest of this client's life.
     */
    private int loadState;
    private boolean historyCleared;

    public AlipayWebViewClient(AlipayWebActivity alipayWebActivity) {
        this.host = alipayWebActivity;
        this.urlRouter = new UrlCommandParser(alipayWebActivity.activity);
        this.loadState = 1;
        this.historyCleared = false;
    }

    /**
     * True when the url is consumed: a pay-success url starts PayAsyncTask and an epay redirect
     * finishes with "1". Any other url loads normally.
     */
    private boolean shouldHandleUrl(WebView webView, String url) {
        if (this.urlRouter.isPaySuccessUrl(url)) {
            // A new task is started for every matching url. The load is cancelled by returning
            // true from shouldOverrideUrlLoading, or by stopLoading in onPageStarted.
            new PayAsyncTask(this.host, this.host.activity).execute(new Integer[0]);
        } else if (this.urlRouter.isEpayRedirect(url)) {
            this.host.finishWithResult("1");
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (!this.host.activity.isFinishing()) {
            // State 2 means payPageUrl was requested. The next finished page clears history once, so
            // back does not return to the first page.
            if (this.loadState == 2 && !this.historyCleared) {
                webView.clearHistory();
                this.historyCleared = true;
            }
            // Runs at most once, after the first page finishes. Parameters are joined with "&"
            // when payPageUrl already has "?", otherwise with "?"; for example "p?a=1" becomes
            // "p?a=1&id=…".
            if (this.loadState != 2 && this.host.payPageUrl != null) {
                // loadState is set before loadUrl so that the finish of this load triggers the
                // history wipe above and not a second request.
                this.loadState = 2;
                // The values come from the host's orderId, token, payInfo.id and gameId, plus a
                // fixed cv.
                ArrayList arrayList = new ArrayList();
                arrayList.add(new BasicNameValuePair("id", this.host.orderId));
                arrayList.add(new BasicNameValuePair("token", this.host.token));
                arrayList.add(new BasicNameValuePair("oid", this.host.payInfo.id));
                arrayList.add(new BasicNameValuePair("gid", this.host.gameId));
                arrayList.add(new BasicNameValuePair("cv", "a1.11.0"));
                webView.loadUrl(this.host.payPageUrl.contains("?") ? this.host.payPageUrl + "&" + QueryStringBuilder.build(arrayList) : this.host.payPageUrl + "?" + QueryStringBuilder.build(arrayList));
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        ErrorLogger.logMessage("onPageStarted urlStr : " + url);
        super.onPageStarted(webView, url, bitmap);
        // Also catches consumed urls whose loads bypass shouldOverrideUrlLoading, such as loadUrl
        // calls.
        if (!this.host.activity.isFinishing() && shouldHandleUrl(webView, url)) {
            // stopLoading keeps the consumed url from rendering in the WebView.
            webView.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (this.host.activity.isFinishing()) {
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // While the activity is finishing, every url is left to the WebView.
        if (this.host.activity.isFinishing()) {
            return false;
        }
        return shouldHandleUrl(webView, url);
    }
}
