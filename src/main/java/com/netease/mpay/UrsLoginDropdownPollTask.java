/*
 * A RepeatingTask driven by its base class, which asks getInterval for the next delay and isDone
 * whether to stop, and calls onTick on each round. All timing is measured as
 * SystemClock.elapsedRealtime minus startTime, so startTime must come from that same clock.
 */
package com.netease.mpay;

import android.os.SystemClock;

import com.netease.mpay.widget.RepeatingTask;

/**
 * Keeps closing the username dropdown after start. It stops early once a popup was seen open and
 * later found closed.
 */
class UrsLoginDropdownPollTask extends RepeatingTask {
    final UrsLoginPresenter presenter;
    final long startTime;
    final long timeoutMillis;
    private boolean dismissed = false;
    private boolean popupSeen = false;
    
    UrsLoginDropdownPollTask(UrsLoginPresenter presenter, long startTime, long timeoutMillis) {
        this.presenter = presenter;
        this.startTime = startTime;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected long getInterval() {
        // poll often right after start, then less often
        return SystemClock.elapsedRealtime()-startTime < 25 ? 1 : (SystemClock.elapsedRealtime()-startTime < 100 ? 3 : 6);
    }

    @Override
    protected boolean isDone() {
        return SystemClock.elapsedRealtime()-startTime > timeoutMillis || dismissed;
    }

    @Override
    protected void onTick() {
        if(presenter.usernameInput.isPopupShowing()) {
            popupSeen = true;
        } else if(popupSeen) {
            dismissed = true;
        }
        // Called on every tick, whether or not the popup was showing.
        presenter.usernameInput.dismissDropDown();
    }
}
