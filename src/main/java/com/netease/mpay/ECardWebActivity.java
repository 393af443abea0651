/*
 * Shows an ECard payment page in a WebView inside a host activity. onPreCreate and onCreate set up
 * resources, the result helper and the layout. loadPage then checks the order extras, appends the
 * order id, token, pay method and a client version to the pay URL, and hands it to an
 * ECardWebViewClient that first shows a local loading page. The client and this class share
 * pageState and jsCommandHandler. Home, and back at the start of page history, open a return
 * dialog whose buttons are ECardConfirmExitListener and ECardDismissListener.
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

public class ECardWebActivity extends ActivityDelegate {
    private MpayConfig config;
    private WebView webView;

    private PayOrderInfo payInfo;
    private String payMethod;
    private String orderId;
    private String token;
    ActivityResultHelper errorHandler;

    private Resources resources;

    /**
     * Parses command URLs for the web client; its go-back flag gates the back key.
     */
    UrlCommandParser jsCommandHandler;

    /**
     * Written by ECardWebViewClient: 1 while the loading page shows, 2 once the pay page does.
     */
    int pageState;

    public ECardWebActivity(ActionBarActivity activity) {
        super(activity);
    }

    private void initTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__ecard_title));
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
        // An early return here leaves webView and jsCommandHandler unset.
        if (orderId == null || token == null) {
            errorHandler.finishWithResultCode(2);
            return;
        }

        long callbackId = intent.getLongExtra("7", -1);
        PaymentCallback cb = PaymentCallbackRegistry.get(callbackId);
        // -1 is the default when extra "7" is absent; an id with no registered callback also ends
        // with result code 2.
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
        // The separator depends on whether payInfo.url already has a query: /pay becomes
        // /pay?id=...&token=..., while /pay?a=1 becomes /pay?a=1&id=....
        if (Uri.parse(payInfo.url).getQuery() == null) {
            url = payInfo.url + '?' + QueryStringBuilder.build(params);
        } else {
            url = payInfo.url + '&' + QueryStringBuilder.build(params);
        }

        webView = (WebView) activity.findViewById(R.id.netease_mpay__content);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // The client keeps url as initialUrl and loads it once the loading page has finished.
        webView.setWebViewClient(new ECardWebViewClient(this, url));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The app cache lives in a subdirectory of the app cache dir named after this class's
        // package; 0x1000000 bytes sets a 16 MiB limit.
        String appCacheDir = new File(activity.getApplicationContext().getCacheDir(), this.getClass().getPackage().getName()).getAbsolutePath();
        webView.getSettings().setAppCacheMaxSize(0x1000000);
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAppCacheEnabled(true);

        // The local loading page is shown first; the client loads the pay url once it has finished.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    private void handleBack() {
        // A command page can turn go-back off, and then back does nothing at all.
        if (! jsCommandHandler.isGoBackEnabled()) {
            return;
        }

        // Within history, back steps one page; at its start the return dialog is offered instead
        // of leaving.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showReturnDialog();
        }

    }

    private void showReturnDialog() {
        // No dialog is built once the activity is finishing.
        if (activity.isFinishing()) return;

        final Dialog dialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
        dialog.setContentView(R.layout.netease_mpay__alert_dialog);
        // Back or an outside touch closes the dialog without finishing, as the continue button
        // does.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView message = (TextView)dialog.findViewById(R.id.netease_mpay__alert_message);
        Button positive = (Button)dialog.findViewById(R.id.netease_mpay__alert_positive);
        Button negative = (Button)dialog.findViewById(R.id.netease_mpay__alert_negative);

        message.setText(R.string.netease_mpay__mpay_return_game);
        negative.setText(R.string.netease_mpay__mpay_confirm_return_game);
        positive.setText(R.string.netease_mpay__mpay_continue);

        // Negative is the confirm-return button and ends the payment; positive only dismisses.
        negative.setOnClickListener(new ECardConfirmExitListener(this, dialog));
        positive.setOnClickListener(new ECardDismissListener(this, dialog));

    }


    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Resources are fetched before the base hook runs, so they are set from the earliest
        // stage; onCreate fetches them again.
        resources = activity.getResources();
        super.onPreCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        // Always consumes back, even when go-back is disabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home skips the go-back flag and page history, and always asks through the dialog.
            showReturnDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result helper must exist before loadPage, because its early exits use it.
        errorHandler = new ActivityResultHelper(activity);

        // The layout must be set before loadPage looks up the WebView by id.
        activity.setContentView(R.layout.netease_mpay__channel_ecard);
        ActivityStyler.apply(activity);

        resources = activity.getResources();

        initTitle();
        loadPage();
    }

}
