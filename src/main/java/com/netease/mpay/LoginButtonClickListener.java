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
        // Any account still logged in is logged out, and the callback is told, before the chosen
        // account logs in.
        AccountRecord srcUser = delegate.mLoginManager.getLoggedInAccount();
        if(srcUser != null) {
            delegate.mLoginManager.logoutAccount(srcUser.username, srcUser.type);
            delegate.mAuthCallback.onLogout(srcUser.userId);
        }

        boolean loginManually = true;
        // Logs in with the chosen account's kept token and the stored app-level info; the result
        // goes to LoginCallback.
        LoginTask loginTask = new LoginTask(delegate.activity,
                delegate.mAppId,
                delegate.mUserInfo.id,
                delegate.mUserInfo.key,
                delegate.mChosenUser.username,
                delegate.mChosenUser.type,
                delegate.mChosenUser.token,
                loginManually,
                new LoginCallback(this));
        loginTask.execute();
    }
}
