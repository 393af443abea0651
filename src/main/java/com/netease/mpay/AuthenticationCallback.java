package com.netease.mpay;

/**
 * What the game is told by the login screens.
 */
public interface AuthenticationCallback {
    void onLoginSuccess(User user);

    void onLogout(String userId);

    void onDialogFinish();

    void onGuestBindSuccess(User user);
}
