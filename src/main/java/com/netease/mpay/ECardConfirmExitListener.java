/*
 * Exit button of the ECard return dialog: dismisses the dialog, then ends the ECard screen through
 * its result helper with result code 2.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ECardConfirmExitListener implements View.OnClickListener {
    final ECardWebActivity activity;
    final Dialog dialog;

    ECardConfirmExitListener(ECardWebActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.errorHandler.finishWithResultCode(2);
    }
}
