/*
 * Shows a single page in a JavaScript-enabled WebView. The orientation, URL and title come from
 * the starting intent, and the activity finishes at once when no URL was given; otherwise it loads
 * that URL with a LoginWebViewClient. Back moves through the WebView history and finishes the
 * activity when there is none left, while the action-bar home button finishes directly.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mpay.widget.ActivityStyler;
import com.netease.mpay.widget.R;

public class LoginWebActivity extends ActivityDelegate {

    private String title;
    private String url;
    private WebView webView;
    private MpayConfig config;

    public LoginWebActivity(FragmentActivity activity) {
        super(activity);
    }

    private void applyTitle() {
        super.setTitle(title);
    }

    /**
     * Used by onBackPressed: history is walked back page by page before the activity is finished.
     */
    private void goBackOrFinish() {
        if(webView.canGoBack()) {
            webView.goBack();
            return;
        }
        activity.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent i = activity.getIntent();
        // Extra "3" is the optional config, "2" is the page URL and "1" is the title.
        config = (MpayConfig)i.getSerializableExtra("3");
        if(config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }

        url = i.getStringExtra("2");
        // Returning before super.onCreate and setContentView leaves webView null and shows
        // nothing.
        if(url == null) {
            activity.finish();
            return;
        }
        title = i.getStringExtra("1");

        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_web_page);
        ActivityStyler.apply(activity);

        applyTitle();

        webView = (WebView)activity.findViewById(R.id.netease_mpay__login_web_page);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result code.
        if(item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        goBackOrFinish();
        return true;
    }

}
