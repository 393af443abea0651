/*
 * Carries a logged-in User so it can be posted to a handler and passed to the wrapped background
 * callback's onLoginSuccess.
 */
package com.netease.mpay;

class BackgroundLoginSuccessRunnable implements Runnable {
    final HandlerBackgroundAuthenticationCallback wrapper;
    final User user;

    BackgroundLoginSuccessRunnable(HandlerBackgroundAuthenticationCallback w, User u) {
        wrapper = w;
        user = u;
    }

    @Override
    public void run() {
        wrapper.callback.onLoginSuccess(user);
    }
}
