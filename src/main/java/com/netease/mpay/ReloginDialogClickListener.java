/*
 * Handles a tap on the relogin alert: it removes the stored account for the failed login's
 * username and login type, then starts login again with the API's login callback and the saved
 * retry type.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class ReloginDialogClickListener implements DialogInterface.OnClickListener {
    final ReloginLoginCallback login;

    ReloginDialogClickListener(ReloginLoginCallback l) {
        login = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Drop the stored account before starting the login again
        login.sessionStore.removeAccount(login.loginRequest.username, login.loginRequest.loginType);
        login.api.login(login.api.loginCallback, login.retryType);
    }
}
