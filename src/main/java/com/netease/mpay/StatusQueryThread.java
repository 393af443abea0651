/*
 * Background query started by the Epay return dialog: stores the order status for the order id,
 * token and pay info id in resultCode; a LoginException is only printed and leaves resultCode
 * unchanged.
 */
package com.netease.mpay;

class StatusQueryThread extends Thread {
    final EpayWebActivity activity;

    StatusQueryThread(EpayWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
            try {
                LoginApi api = new LoginApi(activity.activity, activity.extraData);
                activity.resultCode = api.queryOrderStatus(activity.orderId, activity.token, activity.payInfo.id);
            } catch (LoginException e) {
                e.printStackTrace();
            }
    }
}
