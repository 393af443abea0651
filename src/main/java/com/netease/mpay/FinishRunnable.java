/*
 * Task posted by scheduleFinish that closes the management activity after a short delay.
 */
package com.netease.mpay;

class FinishRunnable implements Runnable {
    final LoginManagementActivity owner;

    FinishRunnable(LoginManagementActivity host) {
        this.owner = host;
    }

    @Override
    public void run() {
        this.owner.activity.finish();
    }
}
