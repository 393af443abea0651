/*
 * Logout handler for a guest account. It removes the account from the store, reports onLogout with
 * its user id, opens the authentication screen and schedules the management screen to close.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class LogoutClickListener extends BaseClickListener {
    final LoginManagementActivity owner;

    LogoutClickListener(LoginManagementActivity host) {
        this.owner = host;
    }

    @Override
    protected void onViewClick(View v) {
        this.owner.accountManager.removeAccount(this.owner.currentAccount.username, this.owner.currentAccount.loginType);
        this.owner.callback.onLogout(this.owner.currentAccount.userId);
        MpayApi.startAuthenticationActivty(this.owner.activity, this.owner.gameId, this.owner.config, this.owner.callback, 1);
        this.owner.scheduleFinish();
    }
}
