/*
 * Carries a login failure reason so it can be posted to a handler and passed to the wrapped
 * background callback's onLoginFail.
 */
package com.netease.mpay;

class BackgroundLoginFailRunnable implements Runnable {
    final HandlerBackgroundAuthenticationCallback wrapper;
    final String reason;

    BackgroundLoginFailRunnable(HandlerBackgroundAuthenticationCallback w, String r) {
        wrapper = w;
        reason = r;
    }

    @Override
    public void run() {
        wrapper.callback.onLoginFail(reason);
    }
}
