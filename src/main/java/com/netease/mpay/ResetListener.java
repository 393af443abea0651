package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

/**
 * Click handler that opens a blank URS login form from the owning login page.
 */
class ResetListener extends BaseClickListener {

    final LoginDelegate page;

    ResetListener(LoginDelegate page) {
        this.page = page;
    }

    @Override
    public void onViewClick(View v) {
        page.launchUrsLogin(null);
    }

}
