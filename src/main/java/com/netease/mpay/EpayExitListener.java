/*
 * Exit button of the Epay return dialog: dismisses it, then finishes according to resultCode,
 * which StatusQueryThread fills from the order status query.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class EpayExitListener implements View.OnClickListener {
    final EpayWebActivity activity;
    final Dialog dialog;

    EpayExitListener(EpayWebActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Status 0 or 7 finishes with state 2 and 4 with cancel. 1, the initial -100 (no answer
        // stored yet) and every other value finish with result code 2.
        switch (activity.resultCode) {
            case 0:
            case 7: {
                activity.errorHandler.finishWithState(2);
                break;
            }
            case 4: {
                activity.errorHandler.finishWithCancel();
                break;
            }
            case 1:
            case -100: {
                activity.errorHandler.finishWithResultCode(2);
                break;
            }
            default:
                activity.errorHandler.finishWithResultCode(2);
        }
    }
}
