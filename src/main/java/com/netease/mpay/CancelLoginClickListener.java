/*
 * Handles the login page's cancel control by telling the auth callback the dialog ended, setting
 * result code 0 and finishing the host activity.
 */
package com.netease.mpay;

import android.view.View;

class CancelLoginClickListener implements View.OnClickListener {

    final LoginDelegate delegate;

    CancelLoginClickListener(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    public void onClick(View v) {
        delegate.mAuthCallback.onDialogFinish();
        // cancel 当前页面.
        delegate.activity.setResult(0);
        delegate.activity.finish();
    }

}
