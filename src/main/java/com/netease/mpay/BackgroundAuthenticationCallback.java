package com.netease.mpay;

/**
 * What the game is told by the background sign-in (LoginDelegate2).
 */
public interface BackgroundAuthenticationCallback {
    void onLoginSuccess(User user);

    void onLoginFail(String reason);
}
