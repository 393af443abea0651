/*
 * Stores the request's settings at construction and, on start(), creates a new LoginAsyncTask with
 * itself as owner and executes it with the login type as the task's only argument.
 */
package com.netease.mpay;

import android.app.Activity;

/**
 * Holds one guest login request from the login screen; start() runs it in a LoginAsyncTask, which
 * reports to loginResultCallback.
 */
class LoginManager {
    final Activity activity;
    final String gameId;
    final LoginResultCallback loginResultCallback;
    final boolean showProgress;
    final int loginType;

    LoginManager(Activity activity, String gameId, MpayConfig config, AuthenticationCallback authCallback,
                 LoginResultCallback loginResultCallback, boolean showProgress, int loginType) {
        this.activity = activity;
        this.gameId = gameId;
        this.loginResultCallback = loginResultCallback;
        this.showProgress = showProgress;
        this.loginType = loginType;
    }

    /**
     * Each call builds and executes a fresh task, so calling start twice runs the login twice.
     */
    void start() {
        new LoginAsyncTask(this, activity, gameId, loginResultCallback, showProgress).execute(loginType);
    }
}
