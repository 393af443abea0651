/*
 * Cancel button handler that notifies the callback and closes the management screen with result 0.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class CancelClickListener extends BaseClickListener {
    final LoginManagementActivity owner;

    CancelClickListener(LoginManagementActivity host) {
        this.owner = host;
    }

    @Override
    protected void onViewClick(View v) {
        // callback is non-null here because onCreate attaches this listener only after checking
        // it.
        this.owner.callback.onDialogFinish();
        this.owner.activity.setResult(0);
        this.owner.activity.finish();
    }
}
