package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

/**
 * Click handler that resets the owning login page, passing null as the argument.
 */
class ResetListener extends BaseClickListener {

    final LoginDelegate page;

    ResetListener(LoginDelegate page) {
        this.page = page;
    }

    @Override
    public void onViewClick(View v) {
        page.onReset(null);
    }

}
