/*
 * Posted to a handler so that the wrapped callback's onGuestBindSuccess runs with the bound User
 * on that handler's thread.
 */
package com.netease.mpay;

class GuestBindSuccessRunnable implements Runnable {
    final HandlerAuthenticationCallback wrapper;
    final User user;

    GuestBindSuccessRunnable(HandlerAuthenticationCallback w, User u) {
        wrapper = w;
        user = u;
    }

    @Override
    public void run() {
        wrapper.callback.onGuestBindSuccess(user);
    }
}
