/*
 * Posted to a handler so that the wrapped callback's onLogout runs with the reason on that
 * handler's thread.
 */
package com.netease.mpay;

class LogoutRunnable implements Runnable {
    final HandlerAuthenticationCallback wrapper;
    final String reason;

    LogoutRunnable(HandlerAuthenticationCallback w, String r) {
        wrapper = w;
        reason = r;
    }

    @Override
    public void run() {
        wrapper.callback.onLogout(reason);
    }
}
