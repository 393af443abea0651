/*
 * Repeatedly closes the account-name dropdown of a UrsLoginPage until the given duration has
 * passed or the dropdown has been seen open and then closed.
 */
package com.netease.mpay;

import android.os.SystemClock;

import com.netease.mpay.widget.RepeatingTask;

// Keeps dismissing the account dropdown for a while after it was opened
class DropdownPollTask extends RepeatingTask {
    final UrsLoginPage page;
    final long startTime;
    final long duration;
    private boolean mPopupWasShowing = false;
    private boolean mDropdownDismissed = false;

    DropdownPollTask(UrsLoginPage ursLoginPage, long startTime, long duration) {
        this.page = ursLoginPage;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    protected long getInterval() {
        // Polls faster early on: 10 ms after the start it returns 1, at 50 ms it returns 3, and at
        // 200 ms it returns 6.
        return SystemClock.elapsedRealtime() - this.startTime < 25 ? 1 : SystemClock.elapsedRealtime() - this.startTime < 100 ? 3 : 6;
    }

    @Override
    protected boolean isDone() {
        return SystemClock.elapsedRealtime() - this.startTime > this.duration || this.mDropdownDismissed;
    }

    @Override
    protected void onTick() {
        // The task ends once a popup seen open on an earlier tick is found closed.
        if (this.page.ursInput.isPopupShowing()) {
            this.mPopupWasShowing = true;
        } else if (this.mPopupWasShowing) {
            this.mDropdownDismissed = true;
        }
        this.page.ursInput.dismissDropDown();
    }
}
