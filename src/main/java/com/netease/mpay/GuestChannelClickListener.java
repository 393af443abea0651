/*
 * Click handler for the guest channel entry on the saved-accounts panel; it starts the
 * LoginManager flow with a ChannelLoginCallback bound to this listener.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class GuestChannelClickListener extends BaseClickListener {

    final LoginDelegate delegate;

    GuestChannelClickListener(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onViewClick(final View v) {
        delegate.startAuthFlow(new ChannelLoginCallback(this));
    }

}
