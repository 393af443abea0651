/*
 * Handles the exit button of the exit dialog: it dismisses the dialog and reports result code 2
 * through the delegate's resultHandler, the same code initialize uses for missing session data.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ReturnExitListener implements View.OnClickListener {


    final Dialog dialog;
    final McardPayDelegate payActivity;

    ReturnExitListener(McardPayDelegate payActivity, Dialog dialog) {
        this.payActivity = payActivity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        payActivity.resultHandler.finishWithResultCode(2);
    }

}
