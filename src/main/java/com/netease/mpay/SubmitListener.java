package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class SubmitListener extends BaseClickListener {

    final LoginDelegate page;

    SubmitListener(LoginDelegate page) {
        this.page = page;
    }

    @Override
    public void onViewClick(View v) {
        // Opens the Weibo login page using the page's own app id field.
        page.launchOtherLogin(page.mAppId);
    }
}
