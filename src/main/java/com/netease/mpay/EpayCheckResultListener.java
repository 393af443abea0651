/*
 * A dialog button handler holding the epay web client; a click ignores which button was pressed
 * and goes through client.activity to showReturnDialog, where the order status check runs.
 */
package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Check-result button of the network error dialog on an epay host page: shows the return dialog,
 * which queries the order status so that its exit button reports it.
 */
class EpayCheckResultListener implements DialogInterface.OnClickListener {

    final EpayWebViewClient client;

    EpayCheckResultListener(EpayWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        client.activity.showReturnDialog();
    }

}
