/*
 * Opens the bind-login screen when a guest taps the bind tile. It passes the account id and
 * config, and launches with request code 1 so that GamePointsActivity.onActivityResult receives
 * the outcome.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class BindAccountClickListener extends BaseClickListener {
    final GamePointsActivity activity;
    BindAccountClickListener(GamePointsActivity h) {
        activity = h;
    }
    @Override
    protected void onViewClick(View v) {
        Bundle extras = new Bundle();
        extras.putString("0", activity.accountId);
        extras.putSerializable("1", activity.config);

        Intent intent = MpayLoginActivity.getLaunchIntent(activity.activity, "bind_login", extras);
        // Request code 1 is the one onActivityResult handles: a result of 0 finishes with a guest
        // bind, and 3 shows the token-expired dialog.
        activity.activity.startActivityForResult(intent, 1);
    }
}
