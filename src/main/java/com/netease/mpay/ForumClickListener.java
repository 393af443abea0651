/*
 * A click handler for the forum entry: it builds the launch intent for MpayLoginActionBarActivity
 * from the owner's activity, adds the forum page details read from the LoginConfig passed at
 * construction, and starts it for a result.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

/**
 * Opens the forum URL and title from LoginConfig with request code 3. onActivityResult does
 * nothing of its own for that code.
 */
class ForumClickListener extends BaseClickListener {
    final LoginManagementActivity owner;
    final LoginConfig loginConfig;

    ForumClickListener(LoginManagementActivity owner, LoginConfig loginConfig) {
        this.owner = owner;
        this.loginConfig = loginConfig;
    }

    @Override
    public void onViewClick(View v) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(this.owner.activity, "0", (Bundle)null);
        Bundle bundle = new Bundle();
        // The keys are short strings that the launched activity reads back; the value "2" under
        // "0" is passed as given, beside the title, the address and the owner's config.
        bundle.putString("0", "2");
        bundle.putString("1", this.loginConfig.forumTitle);
        bundle.putString("2", this.loginConfig.forumUrl);
        // putSerializable needs owner.config to be Serializable; a null forum title or address is
        // stored as null.
        bundle.putSerializable("3", this.owner.config);
        // putExtras adds these beside any extras getLaunchIntent already set, replacing values
        // under equal keys.
        intent.putExtras(bundle);
        this.owner.activity.startActivityForResult(intent, 3);
    }


}
