/*
 * Switch-account handler that opens the authentication screen with the same game, config and
 * callback, then schedules the management screen to close. The stored account is left in place.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class SwitchAccountClickListener extends BaseClickListener {
    final LoginManagementActivity host;

    SwitchAccountClickListener(LoginManagementActivity host) {
        this.host = host;
    }

    @Override
    protected void onViewClick(View v) {
        MpayApi.startAuthenticationActivty(this.host.activity, this.host.gameId, this.host.config, this.host.callback, 1);
        host.scheduleFinish();
    }
}
