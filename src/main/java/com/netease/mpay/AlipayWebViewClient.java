package com.netease.mpay;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.QueryStringBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Web view client for AlipayWebActivity. It routes pay-success and redirect urls, and loads
 * limitKey once with the order parameters appended.
 */
class AlipayWebViewClient extends WebViewClient {
    final AlipayWebActivity host;
    private UrlCommandParser urlRouter;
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
    private boolean shouldHandleUrl(WebView webView, String str) {
        if (this.urlRouter.isPaySuccessUrl(str)) {
            new PayAsyncTask(this.host, this.host.activity).execute(new Integer[0]);
        } else if (this.urlRouter.isEpayRedirect(str)) {
            this.host.finishWithResult("1");
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        if (!this.host.activity.isFinishing()) {
            // State 2 means limitKey was requested. The next finished page clears history once, so
            // back does not return to the first page.
            if (this.loadState == 2 && !this.historyCleared) {
                webView.clearHistory();
                this.historyCleared = true;
            }
            // Runs at most once, after the first page finishes. Parameters are joined with "&"
            // when limitKey already has "?", otherwise with "?"; for example "p?a=1" becomes
            // "p?a=1&id=…".
            if (this.loadState != 2 && this.host.limitKey != null) {
                this.loadState = 2;
                ArrayList arrayList = new ArrayList();
                arrayList.add(new BasicNameValuePair("id", this.host.orderId));
                arrayList.add(new BasicNameValuePair("token", this.host.token));
                arrayList.add(new BasicNameValuePair("oid", this.host.payInfo.id));
                arrayList.add(new BasicNameValuePair("gid", this.host.extraInfo));
                arrayList.add(new BasicNameValuePair("cv", "a1.11.0"));
                webView.loadUrl(this.host.limitKey.contains("?") ? this.host.limitKey + "&" + QueryStringBuilder.build(arrayList) : this.host.limitKey + "?" + QueryStringBuilder.build(arrayList));
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        ErrorLogger.logMessage("onPageStarted urlStr : " + str);
        super.onPageStarted(webView, str, bitmap);
        // Also catches consumed urls whose loads bypass shouldOverrideUrlLoading, such as loadUrl
        // calls.
        if (!this.host.activity.isFinishing() && shouldHandleUrl(webView, str)) {
            webView.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        super.onReceivedError(webView, i, str, str2);
        if (this.host.activity.isFinishing()) {
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // While the activity is finishing, every url is left to the WebView.
        if (this.host.activity.isFinishing()) {
            return false;
        }
        return shouldHandleUrl(webView, str);
    }
}
