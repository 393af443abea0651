/*
 * A dialog listener that ignores the dialog and the button it receives and hands the finish to its
 * task's owner errorHandler with state 2.
 */
package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Abort button of PayAsyncTask's error dialog: finishes with result code 3 (state 2).
 */
class AbortPayListener implements DialogInterface.OnClickListener {

    final PayAsyncTask task;

    AbortPayListener(PayAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.owner.errorHandler.finishWithResultCode(2);
    }

}
