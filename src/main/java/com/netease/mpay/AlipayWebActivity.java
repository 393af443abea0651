/*
 * Runs an Alipay payment as a delegate of a host activity and reports the outcome through the
 * activity result. onCreate reads the order id, token, callback id, amount and limit extras, and
 * finishes with result code 2 when required ones are missing. It then either starts a
 * PayAsyncTask, passing this object, which implements the pay listener, or shows a WebView that
 * opens a local loading page under AlipayWebViewClient. onPaySuccess checks the signed result and
 * adds the payment to a PayLimit record kept in AccountStore, which the next onCreate reads to
 * choose between the two paths.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.android.app.encrypt.Rsa;
import com.alipay.android.app.pay.PayTask;
import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.ActivityStyler;
import com.netease.mpay.widget.R;

public class AlipayWebActivity extends ActivityDelegate implements PayTask.OnPayListener {
    private MpayConfig config;
    private WebView webView;
    ActivityResultHelper errorHandler;

    /**
     * Returns the status string under extra key "0" with result code 7, then finishes; the back
     * and Home paths pass "0".
     */
    void finishWithResult(String statusCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("0", statusCode);
        intent.putExtras(bundle);
        activity.setResult(7, intent);
        activity.finish();
    }


    /**
     * Splits an Alipay result: the signed text is everything before "&sign_type=", and the
     * signature runs from just after &sign=" to one character before the end, which drops the
     * closing quote. For a=1&sign_type="RSA"&sign="XYZ" the source is a=1 and the signature is
     * XYZ. A null result, or one without "&sign_type=", throws inside the try and yields false.
     */
    private static boolean verifySign(String res) {
        try {
            String source = res.substring(0, res.indexOf("&sign_type="));
            int beginIndex = res.indexOf("&sign=\"") + "&sign=\"".length();
            String signture = res.substring(beginIndex, res.length() - 1);
            // Checks the signature against the embedded RSA public key.
            boolean verify = Rsa.doCheck(source, signture, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
            if (!verify)
                return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private AccountStore userStore;
    private PayLimit payLimit;
    private String amountText;
    /**
     * Minimum payment count and amount from extras "12" and "13"; when both are 0 (the default),
     * the limit check is skipped.
     */
    private int minCount;
    private int minAmount;
    /**
     * Web page URL from extra "14"; when it is null, the limit check is also skipped and payment
     * goes through the client.
     */
    String payPageUrl;

    PayOrderInfo payInfo;
    String orderId;
    String token;
    String gameId;

    LoginApi payHelper;

    public AlipayWebActivity(ActionBarActivity activity) {
        super(activity);
    }

    private void initTitle() {
        super.setTitle(activity.getResources().getString(
                R.string.netease_mpay__alipay_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While paying, Home is consumed without finishing.
            if (paying) return true;

            finishWithResult("0");

        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The mask is FLAG_FULLSCREEN and the value holds no bit of it, so this clears full-screen
        // mode for the window.
        activity.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity.setContentView(R.layout.netease_mpay__login_web_page);
        ActivityStyler.apply(activity);

        errorHandler = new ActivityResultHelper(activity);

        Intent intent = activity.getIntent();

        config = (MpayConfig) intent.getSerializableExtra("11");
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }

        long callbackId = intent.getLongExtra("7", -1);
        PaymentCallback cb = PaymentCallbackRegistry.get(callbackId);
        // -1 is the default when extra "7" is absent; an id with no registered callback is
        // rejected the same way.
        if (callbackId == -1 || cb == null) {
            errorHandler.finishWithResultCode(2);
            return;
        }

        orderId = intent.getStringExtra("2");
        token = intent.getStringExtra("4");
        // Order id and token are required; the game id, pay info and amount may still be absent
        // here.
        if (orderId == null || token == null) {
            errorHandler.finishWithResultCode(2);
            return;
        }
        gameId = intent.getStringExtra("6");

        payInfo = (PayOrderInfo) intent.getSerializableExtra("0");

        amountText = intent.getStringExtra("10");

        minCount = intent.getIntExtra("12", 0);
        minAmount = intent.getIntExtra("13", 0);
        payPageUrl = intent.getStringExtra("14");

        payHelper = new LoginApi(activity, gameId);

        initTitle();

        userStore = new AccountStore(activity);

        // Record of earlier client payments, read before the path is chosen.
        payLimit = userStore.loadPayLimit();

        // && binds tighter than ||, so this reads (minCount == 0 && minAmount == 0) || payPageUrl ==
        // null; either case skips the limits and uses the client.
        if (minCount == 0 && minAmount == 0 || payPageUrl == null) {
            new PayAsyncTask(this, activity).execute();

        } else {

            // Below both stored limits the Alipay client is used, otherwise the web page.
            if (payLimit.count < minCount
                    && payLimit.amount + Double.valueOf(amountText) < minAmount) {
                // Example: minCount 3, minAmount 100, stored count 1 and amount 40, amountText
                // "50": 1 < 3 and 90 < 100, so the client is used. With "70", the sum 110 fails
                // the check and the web page loads. amountText must parse as a number.
                new PayAsyncTask(this, activity).execute();

                return;
            }

            // Only this path sets webView, which onBackPressed tests.
            webView = (WebView) activity
                    .findViewById(R.id.netease_mpay__login_web_page);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebViewClient(new AlipayWebViewClient(this));
            webView.setWebChromeClient(new WebChromeClient());
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
        }

    }

    /**
     * While true, Home is ignored and back finishes with result code 2.
     */
    boolean paying = false;

    @Override
    public boolean onBackPressed() {
        // On the web path, back steps through page history and finishes with status "0" at its
        // start. On the client path webView is null, so back ends with result code 2.
        if (!paying && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishWithResult("0");
            }
        } else {
            errorHandler.finishWithResultCode(2);
        }
        return true;
    }

    @Override
    public void onPayFailed(Context ctx, String status, String memo, String result) {
        // Every failure ends with state 2; status, memo and result are not read.
        errorHandler.finishWithState(2);
    }

    @Override
    public void onPaySuccess(Context ctx, String status, String memo, String result) {
        if (verifySign(result)) {
            // With no stored record, a new one starts at count 1 and this amount; otherwise both
            // totals grow, e.g. count 2 and 40 become 3 and 90 for amount "50".
            if (payLimit == null) {
                payLimit = new PayLimit();
                payLimit.count = 1;
                payLimit.amount = Double.valueOf(amountText);
            } else {
                payLimit.count += 1;
                payLimit.amount += Double.valueOf(amountText);
            }
            // Saved before finishing, so the next payment's path choice sees it.
            userStore.savePayLimit(payLimit);
            errorHandler.finishWithCancel();
            return;
        } else {
            errorHandler.finishWithResultCode(2);
            return;
        }
    }
}
