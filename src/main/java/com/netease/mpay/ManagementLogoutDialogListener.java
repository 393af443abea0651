/*
 * Dialog button handler for logging out from the management screen: it removes the current
 * account's token through the owner's account manager, tells the owner's callback, starts
 * authentication again and schedules the owner's finish.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class ManagementLogoutDialogListener implements DialogInterface.OnClickListener {
    final LoginManagementActivity owner;

    ManagementLogoutDialogListener(LoginManagementActivity host) {
        this.owner = host;
    }

    /**
     * Clears the stored token of the current account, then tells the callback and reopens
     * authentication. Login type 1 is cleared by uid and token, other types by username, type and
     * token.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountRecord record = this.owner.accountManager.getCurrentAccount();
        // With no current account the token step is skipped, but the callback and the new
        // authentication still run.
        if(record != null) {
            if(record.loginType == 1) {
                this.owner.accountManager.removeTokenByUserId(record.userId, record.token);
            } else {
                this.owner.accountManager.removeToken(record.username, record.loginType, record.token);
            }
        }

        // callback may be null; authentication below starts either way and is handed the same,
        // possibly null, callback.
        if(this.owner.callback != null) {
            // Uses the account read in onCreate, not the record just looked up.
            this.owner.callback.onLogout(this.owner.currentAccount.userId);
        }

        MpayApi.startAuthenticationActivty(this.owner.activity, this.owner.gameId, this.owner.config, this.owner.callback, 1);
        // Authentication is started before the finish is scheduled, so it is launched while this
        // screen still exists.
        this.owner.scheduleFinish();
    }
}
