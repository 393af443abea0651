package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;

/**
 * The game's entry: made with the game's activity and game id, it opens the login, account,
 * points and payment screens. Callbacks are kept in static maps by id, and the screens find them
 * through the id passed in their intent (-1 means none).
 */
public class MpayApi {

    static HashMap<Long, AuthenticationCallback> sAuthenticationCallbacks = new HashMap<Long, AuthenticationCallback>();

    static HashMap<Long, BackgroundAuthenticationCallback> sBackgroundAuthenticationCallbacks = new HashMap<Long, BackgroundAuthenticationCallback>();

    private static long sNextCallbackId = 0;

    final Activity activity;

    final String gameId;

    final MpayConfig config;

    final Handler handler;

    /**
     * The wrapped callback of the last login(); the kept-account login reports to it.
     */
    AuthenticationCallback loginCallback;

    public MpayApi(Activity activity, String gameId) {
        this(activity, gameId, null);
    }

    public MpayApi(Activity activity, String gameId, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.config = config;
        this.handler = new Handler();
        // The game's login config is fetched when the kept one has expired (or none is kept).
        if (new AccountStore(activity).getLoginConfig().expireTime <= System.currentTimeMillis()) {
            updateUserInfo();
        }
    }

    static synchronized long nextCallbackId() {
        return sNextCallbackId++;
    }

    /**
     * Opens the login screen (LoginDelegate). requestCode is the code it is started with, so the
     * game's onActivityResult receives the screen's result under it; -1 starts it without a result.
     */
    public static void startAuthenticationActivty(Activity activity, String gameId, MpayConfig config,
                                                  AuthenticationCallback callback, int requestCode) {
        long id = nextCallbackId();
        sAuthenticationCallbacks.put(id, callback);
        Bundle extras = new Bundle();
        extras.putLong("0", id);
        extras.putString("1", gameId);
        extras.putSerializable("2", config);
        activity.startActivityForResult(MpayLoginActivity.getLaunchIntent(activity, "login", extras), requestCode);
    }

    private AuthenticationCallback wrap(AuthenticationCallback callback) {
        if (callback instanceof HandlerAuthenticationCallback) {
            return callback;
        }
        return new HandlerAuthenticationCallback(this, handler, callback);
    }

    /**
     * Signs the kept logged-in account in by its token; when there is none, opens the login
     * screen. requestCode is passed on to startAuthenticationActivty (null: -1).
     */
    public void login(AuthenticationCallback callback, Integer requestCode) {
        loginCallback = wrap(callback);
        AccountStore store = new AccountStore(activity);
        AccountInfo info = store.getAccountInfo();
        AccountRecord record = store.getCurrentAccount();
        if (info != null && record != null && record.loggedIn && record.token != null) {
            new TokenLoginTask(activity, gameId, info.id, info.key, record.username, record.loginType,
                    record.token, false, new ReloginLoginCallback(this, record, info, store, requestCode)).execute();
        } else {
            startAuthenticationActivty(activity, gameId, config, loginCallback, requestCode == null ? -1 : requestCode);
        }
    }

    /**
     * Opens the account management screen (LoginManagementActivity) for the kept account.
     */
    public void openAccountManagement(AuthenticationCallback callback) {
        long id = nextCallbackId();
        sAuthenticationCallbacks.put(id, wrap(callback));
        Bundle extras = new Bundle();
        extras.putLong("0", id);
        extras.putString("1", gameId);
        extras.putSerializable("2", config);
        activity.startActivity(MpayLoginActivity.getLaunchIntent(activity, "management", extras));
    }

    /**
     * Opens the points center (GamePointsActivity); a guest account gets the guest layout.
     */
    public void openPointsCenter(AuthenticationCallback callback) {
        long id = nextCallbackId();
        sAuthenticationCallbacks.put(id, wrap(callback));
        AccountRecord record = new AccountStore(activity).getCurrentAccount();
        Bundle extras = new Bundle();
        extras.putLong("9", id);
        extras.putString("0", gameId);
        extras.putSerializable("8", config);
        extras.putBoolean("1", record != null && record.loginType == 2);
        activity.startActivity(MpayLoginActivity.getLaunchIntent(activity, "points", extras));
    }

    /**
     * Runs a sign-in whose result goes only to the callback (BackgroundLoginDelegate): mode "1" the Weibo
     * sign-in, mode "2" the URS web sign-in.
     */
    public void backgroundLogin(BackgroundAuthenticationCallback callback, String mode) {
        long id = nextCallbackId();
        sBackgroundAuthenticationCallbacks.put(id, new HandlerBackgroundAuthenticationCallback(this, handler, callback));
        Bundle extras = new Bundle();
        extras.putLong("0", id);
        extras.putString("1", gameId);
        extras.putSerializable("2", config);
        extras.putString(MpayLoginActivity.EXTRA_BACKGROUND_MODE, mode);
        activity.startActivity(MpayLoginActivity.getLaunchIntent(activity, "background_login", extras));
    }

    /**
     * Fetches the game's login config and the user's prompt flags from the server and keeps them
     * (LoginConfig, UserFlags). Making an MpayApi does this too when the kept config has expired.
     */
    public void updateUserInfo() {
        new UserInfoAsyncTask(activity, gameId).execute();
    }

    /**
     * Opens the payment channel choice (ChannelSelectDialog) for the game's order, paid by the
     * signed-in user; the callback gets the payment's end (PaymentCallback).
     */
    public void pay(User user, String orderId, PaymentCallback callback) {
        long id = nextCallbackId();
        PaymentCallbackRegistry.put(id, new HandlerPaymentCallback(this, handler, callback));
        Bundle extras = new Bundle();
        extras.putLong("0", id);
        extras.putString("1", gameId);
        extras.putSerializable("2", config);
        extras.putString("3", orderId);
        extras.putString("4", user.deviceId);
        extras.putString("5", user.userId);
        extras.putString("6", user.token);
        activity.startActivity(MpayLoginActivity.getLaunchIntent(activity, "channel_select", extras));
    }
}
