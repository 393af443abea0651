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
import android.widget.Toast;

import com.netease.mpay.widget.ActivityStyler;
import com.netease.mpay.widget.R;

/**
 * The Weibo (mode "2") and URS web (mode "3") sign-in page. Each address the page loads goes to
 * UrlCommandParser.parseOauthResult. A success keeps the account when asked and finishes with
 * result 0 and extras "0" device id, "1" user id, "2" token, "3" bind user id (when present) and
 * "5" login type, "6" display name; a failure finishes with the result code the page gives.
 * Extras read, mode "2": "0" game id, "1" config, "2" keep the account. Mode "3": "0" game id,
 * "1" the page address (the URS sign-in page when missing), "2" config, "3" keep the
 * account.
 */
public class OauthLoginActivity extends ActivityDelegate {

    private final String mode;
    private String gameId;
    private MpayConfig config;
    private boolean keepAccount;
    private UrlCommandParser parser;
    private WebView webView;

    public OauthLoginActivity(FragmentActivity activity, String mode) {
        super(activity);
        this.mode = mode;
    }

    /**
     * True when the address carried a sign-in result, which finishes the page.
     */
    boolean handleUrl(String url) {
        ResultInfo result = parser.parseOauthResult(url);
        if (result == null) {
            return false;
        }
        if (result.detailed) {
            // A success result holds the user id in title, the token in message, the display
            // name in url, the login type in errorCode and the bind user id in detail.
            finishWithLogin(result.title, result.message, result.url, result.errorCode, result.detail);
        } else {
            String failed = activity.getResources().getString("3".equals(mode)
                    ? R.string.netease_mpay__login_urs_regist_failed : R.string.netease_mpay__login_oauth_weibo_login_failed);
            Toast.makeText(activity, failed, Toast.LENGTH_SHORT).show();
            activity.setResult(result.resultCode);
            activity.finish();
        }
        return true;
    }

    private void finishWithLogin(String userId, String token, String username, int loginType, String bindUserId) {
        AccountStore store = new AccountStore(activity);
        AccountInfo device = store.getAccountInfo();
        if (keepAccount) {
            store.saveLogin(userId, username, token, loginType, bindUserId, true, true);
        }
        LoginDelegate.showWelcomeToast(activity, username, loginType);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("0", device == null ? null : device.id);
        bundle.putString("1", userId);
        bundle.putString("2", token);
        if (bindUserId != null) {
            bundle.putString("3", bindUserId);
        }
        bundle.putInt("5", loginType);
        bundle.putString("6", username);
        intent.putExtras(bundle);
        activity.setResult(0, intent);
        activity.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent i = activity.getIntent();
        gameId = i.getStringExtra("0");
        String page = null;
        if ("3".equals(mode)) {
            page = i.getStringExtra("1");
            config = (MpayConfig) i.getSerializableExtra("2");
            keepAccount = i.getBooleanExtra("3", false);
        } else {
            config = (MpayConfig) i.getSerializableExtra("1");
            keepAccount = i.getBooleanExtra("2", false);
        }
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }

        super.onCreate(savedInstanceState);

        LoginApi loginApi = new LoginApi(activity, gameId);
        String url;
        if ("3".equals(mode)) {
            // Without a page address the URS sign-in page itself is shown.
            url = page != null ? page : loginApi.getUrsLoginUrl();
        } else {
            url = loginApi.getWeiboLoginUrl();
        }
        parser = new UrlCommandParser(activity);

        activity.setContentView(R.layout.netease_mpay__login_web_page);
        ActivityStyler.apply(activity);
        // The page is titled with its channel's name.
        setTitle(activity.getString("3".equals(mode)
                ? R.string.netease_mpay__login_urs_channel_text : R.string.netease_mpay__login_weibo_channel_text));

        webView = (WebView) activity.findViewById(R.id.netease_mpay__login_web_page);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new OauthWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        // The account signed in here can sign in by its token later only with a kept device.
        if (new AccountStore(activity).getAccountInfo() == null) {
            new OauthDeviceTask(activity, gameId).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
        return true;
    }
}
