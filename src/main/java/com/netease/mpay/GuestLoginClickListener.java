package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

/**
 * Click handler for the guest button on the empty-state form; it starts the LoginManager flow with
 * a GuestLoginCallback bound to this listener.
 */
class GuestLoginClickListener extends BaseClickListener {

    final LoginDelegate delegate;

    GuestLoginClickListener(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onViewClick(final View v) {
        delegate.startAuthFlow(new GuestLoginCallback(this));
    }

}
