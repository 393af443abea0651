/*
 * Posted to a handler so that the wrapped callback's onDialogFinish runs on that handler's thread.
 */
package com.netease.mpay;

class DialogFinishRunnable implements Runnable {
    final HandlerAuthenticationCallback wrapper;

    DialogFinishRunnable(HandlerAuthenticationCallback w) {
        wrapper = w;
    }

    @Override
    public void run() {
        wrapper.callback.onDialogFinish();
    }
}
