/*
 * Stand-in for the Alipay client SDK's PayTask (the SDK is not served). It is a billing stand-in:
 * pay() answers unpaid (onPayFailed) unless a test called setPaid(true); then it answers
 * onPaySuccess with the order string signed by a key of its own, which does not verify against the
 * Alipay public key in AlipayWebActivity. The answer is posted on the UI thread.
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.Signature;

public class PayTask {

    /**
     * Receives the outcome of pay() on the UI thread.
     */
    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private static boolean paid = false;
    private static String lastOrderInfo;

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

    /**
     * For tests only: the order string of the last pay() call.
     */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public void pay(final String orderInfo) {
        lastOrderInfo = orderInfo;
        final boolean answerPaid = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answerPaid) {
                    String content = orderInfo + "&success=\"true\"";
                    listener.onPaySuccess(activity, "9000", "", content + "&sign_type=\"RSA\"&sign=\"" + sign(content) + "\"");
                } else {
                    listener.onPayFailed(activity, "4000", "", "");
                }
            }
        });
    }

    /**
     * A SHA1-with-RSA signature of the content, in Base64, made with a key made for this answer.
     */
    private static String sign(String content) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(generator.generateKeyPair().getPrivate());
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
