/*
 * Switches the owning web client into state 2, resets its history flag, and loads the session URL
 * stored in the activity's pendingUrl.
 */
package com.netease.mpay;

class LoadUrlRunnable implements Runnable {

    final SessionFetchTask owner;

    LoadUrlRunnable(SessionFetchTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.state = 2;
        owner.owner.historyCleared = false;
        owner.owner.owner.webView.loadUrl(owner.owner.owner.pendingUrl);
        return;
    }

}
