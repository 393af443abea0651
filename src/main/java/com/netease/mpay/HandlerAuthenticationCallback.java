/*
 * Wraps an AuthenticationCallback so that each of its four events is posted to the given Handler
 * as a small runnable. The wrapped callback then runs on that handler's thread instead of the
 * caller's. Each runnable reads the callback field back from this wrapper.
 */
package com.netease.mpay;

import android.os.Handler;

class HandlerAuthenticationCallback implements AuthenticationCallback {
    final MpayApi api;
    final Handler handler;
    final AuthenticationCallback callback;

    HandlerAuthenticationCallback(MpayApi a, Handler h, AuthenticationCallback c) {
        api = a;
        handler = h;
        callback = c;
    }

    @Override
    public void onDialogFinish() {
        handler.post(new DialogFinishRunnable(this));
    }

    @Override
    public void onGuestBindSuccess(final User u) {
        handler.post(new GuestBindSuccessRunnable(this, u));
    }

    @Override
    public void onLoginSuccess(final User u) {
        handler.post(new LoginSuccessRunnable(this, u));
    }

    @Override
    public void onLogout(final String error) {
        handler.post(new LogoutRunnable(this, error));
    }
}
