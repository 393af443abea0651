/*
 * A screen delegate that reads its launch intent and looks up the game's callback in
 * MpayApi.sBackgroundAuthenticationCallbacks by the long id in extra "0". It then starts another
 * login screen for a result through MpayLoginActionBarActivity. When that screen returns,
 * onActivityResult turns the result intent into a UserExt for onLoginSuccess or into a localized
 * string for onLoginFail, then finishes with the same result code. onCreate must run before any
 * result arrives, because it sets callback, accountId, config and resources.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.R;

/**
 * Runs one login screen chosen by mode and reports its outcome to the registered background
 * authentication callback.
 */
public class BackgroundLoginDelegate extends ActivityDelegate {

    /**
     * Fixed at construction and read only by routeByMode from onCreate.
     */
    private String mode;

    /**
     * null when the id is missing or has no registered entry; in that case nothing is launched.
     */
    private BackgroundAuthenticationCallback callback;
    private String accountId;
    private MpayConfig config;

    private Resources resources;

    public BackgroundLoginDelegate(FragmentActivity activity, String mode) {
        super(activity);
        this.mode = mode;
    }


    /**
     * Mode "1" starts the login screen and mode "2" the URS web sign-in page. A null or any other
     * mode cancels and finishes.
     */
    private void routeByMode(String mode) {
        if (mode == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (mode.equals("1")) {
            launchLogin();
        } else if (mode.equals("2")) {
            launchStoredAccountLogin();
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    private void launchLogin() {
        Bundle extras = new Bundle();
        // Keys "0" to "2" carry the account id, the config and false; the launch below puts one
        // more value at "1" and shifts the rest by one.
        extras.putString("0", accountId);
        extras.putSerializable("1", config);
        extras.putBoolean("2", false);

        // Request code 1 lets onActivityResult tell this screen apart and pick its failure
        // message.
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(
                activity, "2", extras,
                config == null ? null : config.mCustomActionBarActivityClass
        );
        activity.startActivityForResult(intent, 1);
    }

    private void launchStoredAccountLogin() {

        // Before any configuration is saved, getLoginConfig returns an empty LoginConfig, so this
        // is that field's default.
        String sourceAccountId = new AccountStore(activity).getLoginConfig().ursRegisterUrl;

        Bundle extras = new Bundle();
        extras.putString("0", accountId);
        extras.putString("1", sourceAccountId);
        extras.putSerializable("2", config);
        extras.putBoolean("3", false);

        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(
                activity, "3", extras,
                config == null ? null : config.mCustomActionBarActivityClass
        );
        // Request code 2 marks the URS web sign-in page in onActivityResult.
        activity.startActivityForResult(intent, 2);
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Any other request code skips the callback but still finishes with the received result
        // code below.
        if (requestCode == 1 || requestCode == 2) {
            // the login screens report a successful login with result code 0 and the user data
            if (resultCode == 0 && data != null) {
                // Result code 0 is also Activity.RESULT_CANCELED, so the data check is what sends
                // a back press without a result intent to the failure path. Missing string extras
                // come back as null and are passed to UserExt unchanged.
                String deviceId = data.getStringExtra("0");
                String userId = data.getStringExtra("1");
                String token = data.getStringExtra("2");
                String bindUserId = data.getStringExtra("3");
                String username = data.getStringExtra("6");
                // The login type defaults to 1 when the returned intent has no such extra.
                int loginType = data.getIntExtra("5", 1);

                if (this.callback != null) {
                    // UserExt receives the username in addition to the five values a User holds.
                    this.callback.onLoginSuccess(new UserExt(deviceId, userId, token, loginType, bindUserId, username));
                }
                activity.setResult(resultCode);
                activity.finish();
            } else {
                // The failure message depends on which screen returned. The callback is only told
                // when it is present.
                if (this.callback != null && requestCode == 1) {
                    // Example: request code 1 with result code 0 and null data calls onLoginFail
                    // with the login_oauth_weibo_login_failed string.
                    this.callback.onLoginFail(resources.getString(R.string.netease_mpay__login_oauth_weibo_login_failed));
                } else if (this.callback != null && requestCode == 2){
                    this.callback.onLoginFail(resources.getString(R.string.netease_mpay__login_urs_regist_failed));
                }

                activity.setResult(resultCode);
                activity.finish();
            }
        }
        // Reached on every path, after the branches above as well; the code passed on is always
        // the one the started screen returned.
        activity.setResult(resultCode);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        // A value of -1 means no callback id was passed, and the lookup in the static registry is
        // skipped.
        long callbackId = intent.getLongExtra("0", -1);
        if (callbackId == -1) {
            this.callback = null;
        } else {
            // An id with no registered entry yields null, which leads to the cancel branch below.
            this.callback = (BackgroundAuthenticationCallback) MpayApi.sBackgroundAuthenticationCallbacks.get(callbackId);
        }
        this.accountId = intent.getStringExtra("1");

        // Both a callback and an account id are required. Without them nothing is launched and the
        // activity cancels.
        if (this.callback == null || this.accountId == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            // The config arrives as a Serializable extra and is forwarded the same way to the
            // screen that is started.
            this.config = (MpayConfig) intent.getSerializableExtra("2");
            // A missing config is replaced by a default one, so the launch methods always receive
            // a config on this path.
            if (this.config == null) {
                this.config = new MpayConfig();
            }

            // Resources must be set before routing, because onActivityResult reads failure strings
            // from it.
            resources = activity.getResources();
            // mode comes from the constructor, not from the intent.
            routeByMode(mode);
        }
    }
}
