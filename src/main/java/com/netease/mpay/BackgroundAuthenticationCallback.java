package com.netease.mpay;

/**
 * What the game is told by the background sign-in (BackgroundLoginDelegate).
 */
public interface BackgroundAuthenticationCallback {
    void onLoginSuccess(User user);

    void onLoginFail(String reason);
}
