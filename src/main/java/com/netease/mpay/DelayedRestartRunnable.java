/*
 * Closes the points screen without a result; LogoutDialogListener posts it with a short delay
 * after restarting authentication.
 */
package com.netease.mpay;

class DelayedRestartRunnable implements Runnable {
    final LogoutDialogListener dialogListener;

    DelayedRestartRunnable(LogoutDialogListener h) {
        dialogListener = h;
    }

    @Override
    public void run() {
        dialogListener.activity.exitWithoutResult();
    }
}
