/*
 * Wraps a PaymentCallback so that onFinish is posted to the given Handler and the wrapped callback
 * gets the state on that handler's thread.
 */
package com.netease.mpay;

import android.os.Handler;

class HandlerPaymentCallback implements PaymentCallback {
    final MpayApi api;
    final Handler handler;
    final PaymentCallback callback;

    HandlerPaymentCallback(MpayApi a, Handler h, PaymentCallback c) {
        api = a;
        handler = h;
        callback = c;
    }

    @Override
    public void onFinish(final int state) {
        handler.post(new PaymentFinishRunnable(this, state));
    }
}
