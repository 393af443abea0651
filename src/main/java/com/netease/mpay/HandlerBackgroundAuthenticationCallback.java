/*
 * Wraps a BackgroundAuthenticationCallback so that login failure and success are each posted to
 * the given Handler as a runnable. The wrapped callback is then called on that handler's thread,
 * through the callback field of this wrapper.
 */
package com.netease.mpay;

import android.os.Handler;

class HandlerBackgroundAuthenticationCallback implements BackgroundAuthenticationCallback {
    final MpayApi api;
    final Handler handler;
    final BackgroundAuthenticationCallback callback;

    HandlerBackgroundAuthenticationCallback(MpayApi a, Handler h,
                                            BackgroundAuthenticationCallback c) {
        api = a;
        handler = h;
        callback = c;
    }

    @Override
    public void onLoginFail(final String error) {
        handler.post(new BackgroundLoginFailRunnable(this, error));
    }

    @Override
    public void onLoginSuccess(final User u) {
        handler.post(new BackgroundLoginSuccessRunnable(this, u));
    }
}
