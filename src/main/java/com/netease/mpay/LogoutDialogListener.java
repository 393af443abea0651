/*
 * Handles the button on the token-expired dialog. It removes the current account's token and tells
 * the callback about the logout, then starts authentication again and schedules the points screen
 * to close.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.os.Handler;

class LogoutDialogListener implements DialogInterface.OnClickListener {
    final GamePointsActivity activity;

    LogoutDialogListener(GamePointsActivity h) {
        activity = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountRecord ai = activity.accountStore.getCurrentAccount();

        if (ai != null) {
            // Accounts with loginType 1 are logged out by user id, for every record of that user.
            if (ai.loginType == 1) {
                activity.accountStore.removeTokenByUserId(ai.userId, ai.token);
            } else {
                activity.accountStore.removeToken(ai.username, ai.loginType, ai.token);
            }
        }

        if (activity.authCallback != null) {
            // Logs out the screen's user id from userInfo, not from the record looked up above.
            activity.authCallback.onLogout(activity.userInfo.userId);
        }
        MpayApi.startAuthenticationActivty(activity.activity, activity.accountId, activity.config, activity.authCallback, 0);
        // Closing is deferred by 100 ms through a Handler, and only when the delegate reports it
        // has not already finished.
        if (!activity.isFinished()) {
            new Handler().postDelayed(new DelayedRestartRunnable(LogoutDialogListener.this), 100);
        }
    }
}
