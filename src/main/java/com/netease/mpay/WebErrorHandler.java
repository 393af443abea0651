/*
 * Turns WebView load errors into dialogs. Both variants skip finishing activities, log the
 * description, and show a cancel-only alert when the bundled loading page fails. Other errors are
 * sorted by code: most get a refresh/abort choice, some get a one-button fatal alert, and an
 * unsupported scheme on a JS command URL is ignored. The login variants finish the activity on
 * abort, while showWebErrorDialog ends the pay flow with code 2.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.R;

public class WebErrorHandler {

    /**
     * Same as showWebErrorWithAction, with the login abort text as the action label.
     */
    public static void showWebError(Activity activity, WebView view, int errorCode, String description, String failingUrl) {
        if (activity.isFinishing()) {
            return;
        }
        Resources resources = activity.getResources();
        showWebErrorWithAction(activity, view, errorCode, description, failingUrl, resources.getString(R.string.netease_mpay__login_login_failed_login_act_abort));
    }

    /**
     * action labels the button that finishes the activity, both in the retry dialog and in the
     * one-button alerts.
     */
    public static void showWebErrorWithAction(Activity activity, WebView view, int errorCode, String description, String failingUrl, String action) {
        if (activity.isFinishing()) {
            return;
        }
        AlertHelper dialogHelper = new AlertHelper(activity);

        Resources resources = activity.getResources();
        // Used only for the log line, where a null description is written as "null".
        String errStr = (null == description ? "null" : description);
        ErrorLogger.logMessage("WebView got error: " + errStr);
        // failingUrl must not be null, because equals is called on it. A failure of the bundled
        // loading page gets an alert whose cancel button does nothing.
        if (failingUrl.equals("file:///android_asset/netease_mpay/loading.html")) {
            dialogHelper.showAlert(resources.getString(R.string.netease_mpay__login_login_failed_network_err_local_file),
                    resources.getString(R.string.netease_mpay__login_login_failed_login_act_cancel),
                    new NoopClickListener());
            return;
        }
        switch (errorCode) {
            // Although default comes first, it matches only codes that no case lists; its refresh
            // button reloads the view, and the action button finishes the activity.
            default:
                dialogHelper.showConfirm(resources.getString(R.string.netease_mpay__login_login_failed_network_err_retriable),
                        resources.getString(R.string.netease_mpay__login_login_failed_login_act_refresh),
                        new ReloadClickListener(view),
                        action,
                        new FinishActivityListener(activity), false);
                return;
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                // These codes break out of the switch to the fatal alert below.
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                // A failing JS command URL is expected and shows nothing; any other unsupported
                // scheme falls through to the fatal alert.
                if (!UrlCommandParser.isJsCommand(failingUrl)) {
                    break;
                }
                return;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                // Proxy authentication failure offers only the finishing button, with no retry.
                dialogHelper.showAlert(resources.getString(R.string.netease_mpay__login_login_failed_network_err_proxy), action, new FinishActivityListener(activity));
                return;
        }
        ErrorLogger.logMessage("*** ERROR_BAD_URL ***");
        // Reached only through a break: a bad URL, an authentication error, an unsupported auth
        // scheme, or an unsupported scheme on a non-command URL.
        dialogHelper.showAlert(resources.getString(R.string.netease_mpay__login_login_failed_network_err_fatal), action, new FinishActivityListener(activity));
    }

    /**
     * Pay-flow version of the same dispatch, using the pay strings; every abort button ends the
     * flow with result code 2 through PayCancelListener.
     */
    public static void showWebErrorDialog(Activity activity, WebView view, int errorCode, String description, String failingUrl) {
        if (activity.isFinishing()) {
            return;
        }
        AlertHelper dialogHelper = new AlertHelper(activity);

        Resources resources = activity.getResources();
        // The cast requires the activity to be a FragmentActivity, or it throws
        // ClassCastException.
        ActivityResultHelper payFlow = new ActivityResultHelper((FragmentActivity)activity);
        String errStr = (null == description ? "null" : description);
        ErrorLogger.logMessage("WebView got error: " + errStr);
        if (failingUrl.equals("file:///android_asset/netease_mpay/loading.html")) {
            dialogHelper.showAlert(resources.getString(R.string.netease_mpay__network_err_local_file),
                    resources.getString(R.string.netease_mpay__pay_act_cancel),
                    new NoopClickListener());
            return;
        }
        switch (errorCode) {
            default:
                dialogHelper.showConfirm(resources.getString(R.string.netease_mpay__network_err_retriable),
                        resources.getString(R.string.netease_mpay__pay_act_refresh),
                        new ReloadClickListener(view),
                        resources.getString(R.string.netease_mpay__pay_act_abort),
                        new PayCancelListener(payFlow), false);

                return;

            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                if (!UrlCommandParser.isJsCommand(failingUrl)) {
                    break;
                }
                return;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                dialogHelper.showAlert(resources.getString(R.string.netease_mpay__network_err_proxy),
                        resources.getString(R.string.netease_mpay__pay_act_abort),
                        new PayCancelListener(payFlow));
                return;
        }
        ErrorLogger.logMessage("*** ERROR_BAD_URL ***");
        dialogHelper.showAlert(resources.getString(R.string.netease_mpay__network_err_fatal),
                resources.getString(R.string.netease_mpay__pay_act_abort),
                new PayCancelListener(payFlow));
    }
}
