package com.netease.mpay;

import java.util.HashMap;

/**
 * The payment callbacks by id: MpayApi.pay registers one, ChannelSelectDialog and the pay screens
 * find it through the id in their intent (-1 means none).
 */
class PaymentCallbackRegistry {
    private static final HashMap<Long, PaymentCallback> callbacks = new HashMap<Long, PaymentCallback>();

    static void put(long id, PaymentCallback callback) {
        callbacks.put(id, callback);
    }

    static PaymentCallback get(long id) {
        return callbacks.get(id);
    }

    static void remove(long id) {
        callbacks.remove(id);
    }
}
