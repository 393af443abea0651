package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

/**
 * Opens the forum URL and title from LoginConfig with request code 3. onActivityResult does
 * nothing of its own for that code.
 */
class SwitchAccountClickListener extends BaseClickListener {
    final LoginManagementActivity owner;
    final LoginConfig account;

    SwitchAccountClickListener(LoginManagementActivity owner, LoginConfig account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void onViewClick(View v) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(this.owner.activity, "0", (Bundle)null);
        Bundle bundle = new Bundle();
        bundle.putString("0", "2");
        bundle.putString("1", this.account.forumTitle);
        bundle.putString("2", this.account.forumUrl);
        bundle.putSerializable("3", this.owner.config);
        intent.putExtras(bundle);
        this.owner.activity.startActivityForResult(intent, 3);
    }


}
