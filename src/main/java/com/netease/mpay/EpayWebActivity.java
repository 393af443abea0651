/*
 * Hosts an Epay payment page in a WebView inside a host activity, following the ECard flow with
 * more states. loadPage checks the order extras, builds the pay URL with order id, token, pay
 * method and client version, and hands it to an EpayWebViewClient. That client first shows a local
 * loading page, then tracks pageState 1 to 4, using schemeHandler and dialogHelper to send non-web
 * links to other apps. Back and Home may open a return dialog that also starts a
 * StatusQueryThread, whose resultCode decides how EpayExitListener finishes.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.ActivityStyler;
import com.netease.mpay.widget.QueryStringBuilder;
import com.netease.mpay.widget.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class EpayWebActivity extends ActivityDelegate {
    private MpayConfig config;
    private WebView webView;

    ActivityResultHelper errorHandler;
    Resources resources;

    UrlCommandParser jsCommandHandler;

    PayOrderInfo payInfo;
    private String payMethod;
    String orderId;
    String token;
    /**
     * Extra "6", passed to LoginApi by the status query.
     */
    String extraData;


    /**
     * Written by EpayWebViewClient: 1 loading page, 2 pay page, 3 third-party page, 4 page on the
     * epay host.
     */
    int pageState;

    SchemeErrorTable schemeHandler;
    com.netease.mpay.widget.AlertHelper dialogHelper;

    /**
     * Stays -100 until StatusQueryThread stores an order status.
     */
    int resultCode = -100;

    private EpayWebViewClient webClient;

    public EpayWebActivity(ActionBarActivity activity) {
        super(activity);
        // EpayHost.current is static, so in debug mode host matching points at the testing host
        // for every later instance as well.
        if (Constants.debugMode) {
            EpayHost.current = EpayHost.testing;
        }
    }

    private void initTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__epay_title));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage() {
        Intent intent = activity.getIntent();

        config = (MpayConfig) intent.getSerializableExtra("11");
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }

        payInfo = (PayOrderInfo) intent.getSerializableExtra("0");
        payMethod = intent.getStringExtra("5");

        orderId = intent.getStringExtra("2");
        token = intent.getStringExtra("4");
        extraData = intent.getStringExtra("6");

        // An early return here or below leaves webView, webClient and jsCommandHandler unset.
        if (orderId == null || token == null) {
            errorHandler.finishWithResultCode(2);
            return;
        }

        long callbackId = intent.getLongExtra("7", -1);
        PaymentCallback cb = PaymentCallbackRegistry.get(callbackId);
        // -1 is the default when extra "7" is absent; an unregistered id also ends with result
        // code 2.
        if (callbackId == -1 || cb == null) {
            errorHandler.finishWithResultCode(2);
            return;
        }

        jsCommandHandler = new UrlCommandParser(activity);

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("id", orderId));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("pay_method", payMethod));
        params.add(new BasicNameValuePair("cv", "a1.11.0"));
        String url;
        // /pay gets ?id=...; a URL that already has a query, like /pay?a=1, gets &id=... instead.
        if (Uri.parse(payInfo.url).getQuery() == null) {
            url = payInfo.url + '?' + QueryStringBuilder.build(params);
        } else {
            url = payInfo.url + '&' + QueryStringBuilder.build(params);
        }

        webView = (WebView) activity.findViewById(R.id.netease_mpay__content);
        // Kept so handleBack can ask whether a third-party page was loaded.
        webClient = new EpayWebViewClient(this, url);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // App cache in a package-named subdirectory of the cache dir, limited to 0x1000000 bytes
        // (16 MiB).
        String appCacheDir = new File(activity.getApplicationContext().getCacheDir(), this.getClass().getPackage().getName()).getAbsolutePath();
        webView.getSettings().setAppCacheMaxSize(0x1000000);
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAppCacheEnabled(true);

        // The local loading page is shown first; the client loads the pay url once it has finished.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    private void handleBack() {
        // 4: result page on the epay host
        if (pageState == 4) return;

        // A command page can turn go-back off, and then back does nothing.
        if (!jsCommandHandler.isGoBackEnabled()) {
            return;
        }


        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // At the start of history, back leaves at once with result code 2 when no third-party
            // page was loaded or a redirect is pending; otherwise the return dialog asks first.
            if (!webClient.isThirdPartyLoaded() || pageState == 4 || jsCommandHandler.isRedirectPending()) {
                errorHandler.finishWithResultCode(2);
            } else {
                showReturnDialog();
            }

        }

    }

    /**
     * Finishes with result code 5, apart from the ActivityResultHelper paths.
     */
    final void finishActivity() {
        activity.setResult(5);
        activity.finish();
    }

    final void showReturnDialog() {
        // No dialog is built once the activity is finishing.
        if (activity.isFinishing()) return;

        final Dialog dialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
        dialog.setContentView(R.layout.netease_mpay__alert_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView message = (TextView)dialog.findViewById(R.id.netease_mpay__alert_message);
        Button positive = (Button)dialog.findViewById(R.id.netease_mpay__alert_positive);
        Button negative = (Button)dialog.findViewById(R.id.netease_mpay__alert_negative);

        message.setText(R.string.netease_mpay__mpay_return_game);
        positive.setText(R.string.netease_mpay__mpay_continue);
        negative.setText(R.string.netease_mpay__mpay_confirm_return_game);

        // Negative confirms the return and finishes according to resultCode; positive only
        // dismisses.
        negative.setOnClickListener(new EpayExitListener(this, dialog));
        positive.setOnClickListener(new EpayDismissListener(this, dialog));

        // Queries the order status while the dialog is shown, so the exit button can report it.
        StatusQueryThread thread = new StatusQueryThread(this);
        // Each showing starts a new query; an exit pressed before it answers sees -100 and
        // finishes with result code 2.
        thread.start();
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Resources are set before the base hook so they are ready from the earliest stage.
        resources = activity.getResources();
        super.onPreCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home ignores the go-back flag and history: on the epay host or with a pending
            // redirect it leaves at once, otherwise it asks.
            if (pageState == 4 || jsCommandHandler.isRedirectPending()) {
                errorHandler.finishWithResultCode(2);
            } else {
                showReturnDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from the resources set in onPreCreate; it and dialogHelper must exist before
        // loadPage starts loading URLs.
        schemeHandler = new SchemeErrorTable(resources);
        dialogHelper = new com.netease.mpay.widget.AlertHelper(activity);
        // Must exist before loadPage, because its early exits use it.
        errorHandler = new ActivityResultHelper(activity);

        activity.setContentView(R.layout.netease_mpay__channel_ecard);
        ActivityStyler.apply(activity);

        resources = activity.getResources();

        initTitle();
        loadPage();
    }

}
