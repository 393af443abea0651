/*
 * Hosts the gamecenter login WebView. onCreate reads the game id, module code, title and config
 * from the intent, and cancels with result 2 if the id or the code is missing. Otherwise it builds
 * the login API and dialog helper, sets up the clients and a download listener, and loads the
 * bundled loading page; that page's finish starts the session fetch. The package-visible fields
 * are shared with GamecenterWebViewClient, SessionFetchTask and LoadUrlRunnable. The activity ends
 * with result 2 on cancel and 3 on a fatal session failure.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mpay.widget.ActivityStyler;
import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.R;

public class WebLoginActivity extends ActivityDelegate {

    private MpayConfig config;
    private String title;
    private String gameId;

    LoginApi loginHelper;
    AlertHelper dialogHelper;
    Resources resources;
    WebView webView;
    /**
     * The raw module code from the intent; toModuleName maps it when a session fetch has no
     * explicit module.
     */
    String moduleCode;
    /**
     * Set by SessionFetchTask to the session URL; once it is non-null, finished pages in state 1
     * no longer start another fetch.
     */
    String pendingUrl;

    public WebLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void applyTitle() {
        super.setTitle(title);
    }

    /**
     * Back moves through the WebView history and cancels with result 2 when there is none left.
     */
    final void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            cancelLogin();
        }
    }

    final void cancelLogin() {
        activity.setResult(2);
        activity.finish();
    }

    /**
     * Result 3, set when SessionFetchTask meets a fatal failure.
     */
    final void finishAsRetry() {
        activity.setResult(3);
        activity.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        // Extra "2" is the game id, "0" is the module code and "3" is the optional config.
        gameId = intent.getStringExtra("2");
        moduleCode = intent.getStringExtra("0");
        config = (MpayConfig) intent.getSerializableExtra("3");
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }

        if (gameId == null || moduleCode == null) {
            // Cancelling here, before super.onCreate and setContentView, leaves webView null.
            cancelLogin();
            return;
        }
        title = intent.getStringExtra("1");

        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_web_page);
        ActivityStyler.apply(activity);
        applyTitle();

        loginHelper = new LoginApi(activity, gameId);
        dialogHelper = new AlertHelper(activity);
        resources = activity.getResources();

        webView = (WebView) activity.findViewById(R.id.netease_mpay__login_web_page);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new GamecenterWebViewClient(this));
        webView.setWebChromeClient(new LoginChromeClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // This page's onPageFinished runs in state 1 with no pendingUrl, which starts the first
        // SessionFetchTask.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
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
        if (item.getItemId() == android.R.id.home) {
            cancelLogin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        goBackOrFinish();
        return true;
    }

    @Override
    public void onDestroy() {
        // The null check covers the early return in onCreate; loading about:blank replaces the
        // current page before teardown.
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

}
