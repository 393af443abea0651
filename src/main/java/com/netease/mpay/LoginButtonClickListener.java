/*
 * Handles the main login button on the saved-accounts panel. Any currently logged-in stored
 * account is first logged out locally and reported through onLogout. Then a TokenLoginTask runs
 * for mChosenUser using its stored token and the device id and key, and LoginCallback handles its
 * result.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class LoginButtonClickListener extends BaseClickListener {

    final LoginDelegate delegate;

    LoginButtonClickListener(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onViewClick(View view) {
        AccountRecord srcUser = delegate.mAccountStore.getCurrentAccount();
        // This logout runs even when the chosen account is the one currently logged in, so it is
        // always re-authenticated by token.
        if(srcUser != null && srcUser.loggedIn) {
            delegate.mAccountStore.logoutAccount(srcUser.username, srcUser.loginType);
            delegate.mAuthCallback.onLogout(srcUser.userId);
        }

        // The task is always flagged as a manual login from this button.
        boolean loginManually = true;
        TokenLoginTask loginTask = new TokenLoginTask(delegate.activity,
                delegate.mAppId,
                delegate.mUserInfo.id,
                delegate.mUserInfo.key,
                delegate.mChosenUser.username,
                delegate.mChosenUser.loginType,
                delegate.mChosenUser.token,
                loginManually,
                new LoginCallback(this));
        loginTask.execute();
    }
}
