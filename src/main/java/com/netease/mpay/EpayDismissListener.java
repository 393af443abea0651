/*
 * Continue button of the Epay return dialog: only dismisses it, leaving the payment page open.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class EpayDismissListener implements View.OnClickListener {
    final EpayWebActivity activity;
    final Dialog dialog;

    EpayDismissListener(EpayWebActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
