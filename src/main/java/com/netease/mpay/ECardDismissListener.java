/*
 * Continue button of the ECard return dialog: only dismisses the dialog, leaving the payment page
 * open.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ECardDismissListener implements View.OnClickListener {

    final ECardWebActivity activity;
    final Dialog dialog;

    ECardDismissListener(ECardWebActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
