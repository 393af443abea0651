package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

/**
 * Opens the URS login activity with no prefilled username or error message; its result returns
 * under request code 1.
 */
class UrsLoginClickListener extends BaseClickListener {

    final LoginDelegate delegate;

    UrsLoginClickListener(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onViewClick(View view) {
        delegate.launchUrsLogin(null);
    }

}
