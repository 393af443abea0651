package com.netease.mpay;

/**
 * The game's payment callback (MpayApi.pay). onFinish gets the result code of the pay screen that
 * ended the payment: 1 paid, 2 not paid, 3 not finished or outcome unknown (the player left, or
 * the result could not be checked), 5 prepaid card sent (the server checks the card), 6 the login
 * is no longer valid.
 */
public interface PaymentCallback {
    void onFinish(int code);
}
