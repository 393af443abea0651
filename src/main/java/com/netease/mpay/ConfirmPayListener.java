/*
 * Handles the positive button of the confirm dialog: it starts an McardPayTask with the
 * denomination and both card numbers captured when the dialog was built, then closes the dialog.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ConfirmPayListener implements View.OnClickListener {

    final String denomination;
    final String cardNum1;
    final String cardNum2;
    final Dialog dialog;
    final McardPayDelegate payActivity;

    ConfirmPayListener(McardPayDelegate payActivity, String denomination, String cardNum1, String cardNum2, Dialog dialog) {
        this.payActivity = payActivity;
        this.denomination = denomination;
        this.cardNum1 = cardNum1;
        this.cardNum2 = cardNum2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        McardPayTask task = new McardPayTask(payActivity, denomination, cardNum1, cardNum2);
        // execute() only queues the task, so the dialog closes while the pay call runs in the
        // background.
        task.execute();
        dialog.dismiss();
    }
}
