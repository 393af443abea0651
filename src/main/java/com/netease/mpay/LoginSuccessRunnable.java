/*
 * Posted to a handler so that the wrapped callback's onLoginSuccess runs with the User on that
 * handler's thread.
 */
package com.netease.mpay;

class LoginSuccessRunnable implements Runnable {
    final HandlerAuthenticationCallback wrapper;
    final User user;

    LoginSuccessRunnable(HandlerAuthenticationCallback w, User u) {
        wrapper = w;
        user = u;
    }

    @Override
    public void run() {
        wrapper.callback.onLoginSuccess(user);
    }
}
