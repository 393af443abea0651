package com.netease.mpay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GamecenterWebViewClient extends WebViewClient {

    final WebLoginActivity owner;
    private UrlCommandParser bridge;
    /**
     * Is 1 while the loading page is shown and 2 after LoadUrlRunnable has started loading the
     * fetched session URL; login-failure URLs are acted on only in state 2.
     */
    int state;
    /**
     * Reset to false before every session load, so the first finished page of each load clears
     * history exactly once.
     */
    boolean historyCleared = false;

    public GamecenterWebViewClient(WebLoginActivity owner) {
        super();
        this.owner = owner;
        gamecenterScheme = "gamecenter";
        bridge = new UrlCommandParser(owner.activity);
        state = 1;
    }

    /**
     * Returns true when the URL was consumed. mpay commands are tried first, and only if none
     * matches is the URL checked for a login failure. The parsed token goes into the task's module
     * slot together with the URL's query string, so the refetch uses it instead of the module
     * derived from moduleCode.
     */
    private boolean handleUrl(WebView view, String urlStr) {
        boolean handled = false;
        if (!handleMpayUrl(view, urlStr)) {
            String token;
            if (bridge.isLoginFailedUrl(urlStr) && state == 2) {
                token = bridge.parseLoginFailedToken(urlStr);
                new SessionFetchTask(this, token, bridge.getQueryString(urlStr)).execute();
                handled = true;
            }
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that is turned into false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = owner.activity.getPackageManager();
        boolean installed;
        try {
            pm.getApplicationInfo(uri, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Maps a single-digit module code to a module name, so "3" gives "gamecenter". Any other
     * string gives null, and a null argument throws NullPointerException.
     */
    final String toModuleName(String jsonStr) {
        String moduleName = null;
        if (jsonStr.equals("0")) {
            moduleName = "mall";
        } else if (jsonStr.equals("1")) {
            moduleName = "task";
        } else if (jsonStr.equals("2")) {
            moduleName = "sharing";
        } else if (jsonStr.equals("3")) {
            moduleName = "gamecenter";
        } else if (jsonStr.equals("4")) {
            moduleName = "points";
        }
        return moduleName;
    }

    private boolean handleMpayUrl(WebView view, String urlStr) {
        if (bridge.hasPrefix("mpay://", urlStr)) {
            ParsedUrl parsedUri = bridge.parseCommand("mpay://",
                    urlStr);
            if (parsedUri != null && "gamecenter".equals(parsedUri.category)) {
                if ("ifinstalled".equals(parsedUri.action)) {
                    if (parsedUri.params != null && parsedUri.params.size() >= 1) {
                        Iterator<Map.Entry<String, String>> iter = parsedUri.params.entrySet().iterator();
                        // Only the first parameter's value is used, and it must be a JSON array of
                        // package names.
                        if (iter.hasNext()) {
                            Map.Entry<String, String> item = iter.next();
                            String names = item.getValue();
                            try {
                                JSONArray nameArray = new JSONArray(names);
                                JSONObject result = new JSONObject();
                                int length = nameArray.length();
                                // For ["a.b","c.d"] with only a.b installed, this builds
                                // {"a.b":true,"c.d":false} and passes it to the page's
                                // getInstalled function.
                                for (int i = 0; i < length; i++) {
                                    String name = String.valueOf(nameArray.opt(i));
                                    boolean installed = isAppInstalled(name);
                                    result.put(name, installed);
                                }
                                view.loadUrl("javascript:getInstalled(" + result.toString() + ")");
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        return true;
                    }
                } else if ("launch".equals(parsedUri.action)) {
                    if (parsedUri.params != null && parsedUri.params.size() >= 1) {
                        // Takes the first value of the parameter map as the package name to
                        // launch.
                        String name = (String) parsedUri.params.values().toArray()[0];
                        PackageManager pm = owner.activity.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(name);
                        // the package may not be installed or may have no launcher entry
                        if (intent != null) {
                            owner.activity.startActivity(intent);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private final String gamecenterScheme;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (owner.activity.isFinishing()) {
            return;
        }
        // Clearing history after the session page's first load leaves no back entry for the
        // loading page, so goBackOrFinish cancels instead of returning there.
        if (state == 2 && !historyCleared) {
            view.clearHistory();
            historyCleared = true;
        }
        // A finished page in state 1 is the loading page. The pendingUrl check stops a second
        // fetch once a session URL has been stored.
        if (state != 2) {
            if (owner.pendingUrl == null) {
                new SessionFetchTask(this, null, null).execute();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ErrorLogger.logMessage("onPageStarted urlStr : " + url);
        // Stopping the load keeps a consumed command or failure URL from being displayed.
        if (handleUrl(view, url)) {
            view.stopLoading();
        }
        super.onPageStarted(view, url, favicon);
        if (owner.activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (owner.activity.isFinishing()) {
            return;
        }
        final Resources resources = owner.resources;
        // Uses the points abort text as the label of the dialog's finishing button.
        WebErrorHandler.showWebErrorWithAction(owner.activity, view, errorCode, description, failingUrl, resources.getString(R.string.netease_mpay__login_points_failed_get_session_act_abort));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
        // Returning false while finishing lets the WebView load the URL without running the
        // command handlers.
        if (owner.activity.isFinishing()) {
            return false;
        }
        return handleUrl(view, urlStr);
    }

}
