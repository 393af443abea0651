/*
 * Every public method funnels into show, which builds a new Dialog from the layout on each call,
 * so no dialog is reused. Each visible button gets a ButtonListener that dismisses the dialog and
 * then calls the caller's listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. A null negative label
 * hides the second button, which is how showAlert and showError get one button.
 */
package com.netease.mpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the SDK's alert dialogs (layout netease_mpay__alert_dialog): a one-button alert, a
 * two-button confirm and a plain message. A button closes the dialog, then tells its listener.
 */
public class AlertHelper {

    private final Context context;

    public AlertHelper(Context context) {
        this.context = context;
    }

    /**
     * One button; the dialog cannot be cancelled, so the listener (may be null) always runs.
     */
    public void showAlert(String message, String button, DialogInterface.OnClickListener listener) {
        show(message, button, listener, null, null, false);
    }

    public void showConfirm(String message, String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        show(message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    /**
     * The message with a "确定" button that only closes it.
     */
    public void showError(String message) {
        show(message, "确定", null, null, null, true);
    }

    private void show(String message, String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.NeteaseMpay_AlertDialog);
        dialog.setContentView(R.layout.netease_mpay__alert_dialog);
        // Back or an outside touch cancels without going through a ButtonListener, so with
        // cancelable true neither caller listener may ever run.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        ((TextView) dialog.findViewById(R.id.netease_mpay__alert_message)).setText(message);
        Button positiveButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(new ButtonListener(dialog, positiveListener, DialogInterface.BUTTON_POSITIVE));
        Button negativeButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
        // Only the negative label is checked; a null positive label still shows the positive
        // button, with empty text.
        if (negative == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negative);
            negativeButton.setOnClickListener(new ButtonListener(dialog, negativeListener, DialogInterface.BUTTON_NEGATIVE));
        }
        dialog.show();
    }

    private static class ButtonListener implements View.OnClickListener {
        private final Dialog dialog;
        private final DialogInterface.OnClickListener listener;
        private final int which;

        ButtonListener(Dialog dialog, DialogInterface.OnClickListener listener, int which) {
            this.dialog = dialog;
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
            // Dismissing first means a listener that shows another dialog puts it on a screen
            // where this one is already gone.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        }
    }
}
