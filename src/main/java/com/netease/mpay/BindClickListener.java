/*
 * Click handler for the management screen's bind item. It opens the bind-login flow for the
 * current game and configuration.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class BindClickListener extends BaseClickListener {
    final LoginManagementActivity owner;

    BindClickListener(LoginManagementActivity host) {
        this.owner = host;
    }

    @Override
    protected void onViewClick(View v) {
        Bundle extras = new Bundle();
        extras.putString("0", this.owner.gameId);
        extras.putSerializable("1", this.owner.config);
        Intent intent = MpayLoginActivity.getLaunchIntent(this.owner.activity, "bind_login", extras);
        // Request code 2 sends the outcome to LoginManagementActivity.onActivityResult, which
        // finishes, reports the bound user or asks the user to log in again.
        this.owner.activity.startActivityForResult(intent, 2);
    }

}
