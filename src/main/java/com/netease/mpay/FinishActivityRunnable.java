package com.netease.mpay;

/**
 * Finishes the delegate's activity; loginDirectOrShowForm posts it 100 ms after launching the
 * direct-login activity.
 */
class FinishActivityRunnable implements Runnable {

    final LoginDelegate delegate;

    FinishActivityRunnable(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    public void run() {
        delegate.activity.finish();
    }

}
