/*
 * Handles the continue button of the exit dialog: it only dismisses the dialog, so the payment
 * screen stays open with its input unchanged.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ReturnContinueListener implements View.OnClickListener {


    final Dialog dialog;
    final McardPayDelegate payActivity;

    ReturnContinueListener(McardPayDelegate payActivity, Dialog dialog) {
        this.payActivity = payActivity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
