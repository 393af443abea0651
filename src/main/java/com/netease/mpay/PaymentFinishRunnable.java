/*
 * Posted to a handler so that the wrapped payment callback's onFinish gets the result state on
 * that handler's thread.
 */
package com.netease.mpay;

class PaymentFinishRunnable implements Runnable {
    final HandlerPaymentCallback wrapper;
    final int result;

    PaymentFinishRunnable(HandlerPaymentCallback w, int r) {
        wrapper = w;
        result = r;
    }

    @Override
    public void run() {
        wrapper.callback.onFinish(result);
    }
}
