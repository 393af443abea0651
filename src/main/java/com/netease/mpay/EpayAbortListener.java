/*
 * A dialog button handler that keeps the epay web client and, on a click, reaches through
 * client.activity to the activity's error handler.
 */
package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Abort button of the network error dialog on an epay host page: finishes with result code 3
 * (state 2).
 */
class EpayAbortListener implements DialogInterface.OnClickListener {

    final EpayWebViewClient client;

    EpayAbortListener(EpayWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button arguments are ignored, so any button wired to this listener aborts
        // the same way.
        client.activity.errorHandler.finishWithResultCode(2);
    }

}
