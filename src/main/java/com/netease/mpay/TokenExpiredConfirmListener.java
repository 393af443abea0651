/*
 * Dialog button handler that ends the payment through the owner's errorHandler; the dialog and the
 * button pressed are not read.
 */
package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Button of PayAsyncTask's expired-token alert: ends the payment as a login error (result code 6).
 */
class TokenExpiredConfirmListener implements DialogInterface.OnClickListener {

    final PayAsyncTask task;

    TokenExpiredConfirmListener(PayAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.owner.errorHandler.finishWithError();
    }

}
