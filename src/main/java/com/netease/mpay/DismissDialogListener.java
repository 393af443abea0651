/*
 * Handles the negative button of the confirm dialog: it only closes the dialog and leaves the card
 * fields and chosen denomination unchanged.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final Dialog dialog;
    final McardPayDelegate payActivity;

    DismissDialogListener(McardPayDelegate payActivity, Dialog dialog) {
        this.payActivity = payActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
