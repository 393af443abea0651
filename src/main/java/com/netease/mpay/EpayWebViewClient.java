/*
 * Decides, for each URL the Epay WebView starts or is asked to load, whether to hand it to another
 * app, let it load or stop it, and records the page kind in pageState. A URL first goes to
 * handleExternalScheme, then to the command parser. Otherwise it is classed as the loading asset
 * (1), initialUrl (2), a page on EpayHost.current (4) or anything else (3, which sets
 * thirdPartyLoaded). Finishing the loading page schedules one delayed load of initialUrl through
 * EpayReloadUrlRunnable, and the first finish after a third-party page clears history once.
 */
package com.netease.mpay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.R;

import java.util.Map;

class EpayWebViewClient extends WebViewClient {
    final EpayWebActivity activity;
    String initialUrl;

    /**
     * Set when any third-party page is classed and never reset; it decides whether back or a
     * return to the loading page asks first or ends at once.
     */
    boolean thirdPartyLoaded;
    private boolean historyCleared;
    private boolean reloadScheduled;

    public EpayWebViewClient(EpayWebActivity activity, String initialUrl) {
        super();
        this.activity = activity;
        this.initialUrl = initialUrl;

        // 1: loading page, 2: pay page, 3: third-party page, 4: page on the epay host
        activity.pageState = 1;
        thirdPartyLoaded = false;
        historyCleared = false;
        reloadScheduled = false;
    }

    private boolean shouldInterceptUrl(WebView view, String url) {
        activity.jsCommandHandler.setGoBackEnabled(true);

        // External and non-web schemes are checked before commands.
        if (handleExternalScheme(url)) {
            return true;
        }

        if (activity.jsCommandHandler.handleUrl(url)) {
            ErrorLogger.logMessage(url + " is url-js-command");
            return false;
        }

        Uri targetUri = Uri.parse(url);
        ErrorLogger.logMessage("host: " + targetUri.getHost());

        Integer targetState;
        if (url.equals("file:///android_asset/netease_mpay/loading.html")) {
            targetState = 1;
        } else if (url.equals(initialUrl)) {
            targetState = 2;
        } else if (targetUri.getHost() != null && targetUri.getHost().equals(EpayHost.current)) {
            targetState = 4;
        } else {
            targetState = 3;
            thirdPartyLoaded = true;
        }

        // Going back to the loading page after leaving it shows the return dialog if a third-party
        // page was seen, and otherwise ends with result code 2.
        if (targetState == 1 && activity.pageState != 1) {
            if (thirdPartyLoaded) {
                activity.showReturnDialog();
            } else {
                activity.errorHandler.finishWithResultCode(2);
            }
            return true;
        }

        activity.pageState = targetState;
        return false;
    }

    // Hands urls of known or non-web schemes to other apps; returns true if the url was taken.
    private boolean handleExternalScheme(String url) {
        // Each key is a regex that must match the whole URL. The first match opens the URL in
        // another app; when no app can take it, that entry's value is shown as the alert message.
        for (Map.Entry<String, String> pattern: activity.schemeHandler.errorPatterns.entrySet()) {
            if (!url.matches(pattern.getKey())) continue;

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.dialogHelper.showAlert(
                            pattern.getValue(),
                            activity.resources.getString(R.string.netease_mpay__uppay_err_confirm), null);
            }
            return true;
        }

        if (!url.matches("http(s)?://.*") && !url.equals("file:///android_asset/netease_mpay/loading.html") && !url.startsWith("mpayjs://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.dialogHelper.showAlert(
                        activity.resources.getString(R.string.netease_mpay__uppay_err_others),
                        activity.resources.getString(R.string.netease_mpay__uppay_err_confirm), null);
            }
            return true;
        }

        // Web URLs and commands return false and go on to classification.
        return false;
    }

    public boolean isThirdPartyLoaded() {
        return thirdPartyLoaded;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Reposted form data is always resent without asking.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (UrlCommandParser.isJsCommand(url)) return;

        // Clears history once, on the first finish after a third-party page.
        if (thirdPartyLoaded && !historyCleared) {
            view.clearHistory();
            historyCleared = true;
        }

        // Only the loading page's finish schedules a reload of initialUrl, and only once.
        if (activity.activity.isFinishing() || activity.pageState != 1 ||
                reloadScheduled) return;

        new Handler().postDelayed(new EpayReloadUrlRunnable(this, view), 33);
        reloadScheduled = true;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (activity.activity.isFinishing()) return;

        // A null or empty URL is stopped before classification.
        if (url == null || url.length() < 1 || shouldInterceptUrl(view, url)) {
            view.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (this.activity.activity.isFinishing()) return;

        // On the epay host, a load error offers to check the result or abort, through
        // EpayCheckResultListener and EpayAbortListener; other pages get the generic web error
        // dialog.
        if (activity.pageState == 4) {
            activity.dialogHelper.showConfirm(activity.activity.getResources().getString(R.string.netease_mpay__network_err_fatal),
                    activity.resources.getString(R.string.netease_mpay__check_result),
                    new EpayCheckResultListener(this),
                    activity.resources.getString(R.string.netease_mpay__pay_act_abort),
                    new EpayAbortListener(this), false);
        } else {
            WebErrorHandler.showWebErrorDialog(activity.activity, view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.activity.isFinishing()) return false;

        ErrorLogger.logMessage("URL:Override: " + url);


        // Null or empty URLs are cancelled; about: URLs load without classification, so pageState
        // stays as it was.
        if (url == null || url.length() < 1) {
            return true;
        } else if (url.startsWith("about:")) {
            return false;
        } else {
            // A URL the parser handles returns false and loads; other URLs are cancelled only when
            // shouldInterceptUrl hands them off or stops them.
            return !activity.jsCommandHandler.handleUrl(url) && shouldInterceptUrl(view, url);
        }
    }
}
