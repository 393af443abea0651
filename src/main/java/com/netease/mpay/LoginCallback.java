/*
 * Handles the TokenLoginTask result for the chosen saved account. On success it welcomes the user,
 * reports a User carrying the server's userId, token, type and bindUserId, and finishes. On
 * failure it picks a recovery from the account type and what the store now holds.
 */
package com.netease.mpay;

class LoginCallback implements TokenLoginCallback {

    final LoginButtonClickListener listener;

    LoginCallback(LoginButtonClickListener delegate) {
        this.listener = delegate;
    }

    public void onSuccess(LoginResponse r) {
        LoginDelegate.showWelcomeToast(listener.delegate.activity, listener.delegate.mChosenUser.username, listener.delegate.mChosenUser.loginType);
        listener.delegate.mAuthCallback.onLoginSuccess(
                new User(listener.delegate.mUserInfo.id, r.userId, r.token, r.loginType, r.bindUserId));
        listener.delegate.activity.finish();
    }

    public void onFailure(String errorMessage) {
        // Reads the stored record fresh by username and type instead of trusting mChosenUser, so
        // the branches below see the store's current token.
        AccountRecord srcUser = listener.delegate.mAccountStore.getAccount(listener.delegate.mChosenUser.username, listener.delegate.mChosenUser.loginType);
        // A type-1 account whose record or token is gone is sent to the URS login activity, with
        // the error message and username passed in through KeyValuePair.
        if (listener.delegate.mChosenUser.loginType == 1
                && (srcUser == null || srcUser.token == null)) {
            // 登录态发生变化.
            listener.delegate.launchUrsLogin(new KeyValuePair(listener.delegate, errorMessage, listener.delegate.mChosenUser.username));
        } else if ((listener.delegate.mChosenUser.loginType == 2 || listener.delegate.mChosenUser.loginType == 3)
                && srcUser == null) {
            // 登录态已被清除.
            listener.delegate.showLoginPage();
            listener.delegate.mToastHelper.show(errorMessage, 2000);
        } else {
            listener.delegate.mToastHelper.show(errorMessage, 2000);
        }
    }
}
