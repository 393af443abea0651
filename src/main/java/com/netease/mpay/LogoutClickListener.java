package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class LogoutClickListener extends SafeClickListener {
    final LoginManagementActivity owner;

    LogoutClickListener(LoginManagementActivity host) {
        this.owner = host;
    }

    @Override
    protected void onSafeClick(View v) {
        // This item is listed only for login type 2. It removes the account entirely instead of
        // clearing its token, then reopens authentication.
        this.owner.accountManager.removeAccount(this.owner.currentAccount.username, this.owner.currentAccount.loginType);
        this.owner.callback.onLogout(this.owner.currentAccount.uid);
        MpayApi.startAuthenticationActivty(this.owner.activity, this.owner.loginName, this.owner.config, this.owner.callback, 1);
        this.owner.scheduleFinish();
    }
}
