/*
 * Stand-in for the Alipay client SDK's PayTask (the SDK is not served). It is a billing stand-in:
 * pay() answers unpaid (onPayFailed) unless a test called setPaid(true); then it answers
 * onPaySuccess with the order string and an empty signature, which does not verify. The answer is
 * posted on the UI thread.
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayTask {

    /**
     * Receives the outcome of pay() on the UI thread.
     */
    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private static boolean paid = false;

    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * For tests only: true makes the next payments answer paid.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void pay(final String orderInfo) {
        final boolean answerPaid = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answerPaid) {
                    listener.onPaySuccess(activity, "9000", "", orderInfo + "&sign_type=\"RSA\"&sign=\"\"");
                } else {
                    listener.onPayFailed(activity, "4000", "", "");
                }
            }
        });
    }
}
