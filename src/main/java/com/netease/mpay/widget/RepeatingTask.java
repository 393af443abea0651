/*
 * isDone() is checked before each tick, so the task stops without a last tick once it turns true;
 * there is no cancel method, so isDone() is the only way to stop it.
 */
package com.netease.mpay.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * A job that starts itself when made and calls onTick on the main thread, getInterval()
 * milliseconds apart, until isDone() is true. The first tick is posted, so a subclass's
 * constructor finishes before it runs.
 */
public abstract class RepeatingTask implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected RepeatingTask() {
        handler.post(this);
    }

    @Override
    public final void run() {
        if (isDone()) {
            return;
        }
        onTick();
        // The next tick is scheduled after onTick returns, so the spacing is the interval plus
        // onTick's own time.
        handler.postDelayed(this, getInterval());
    }

    protected abstract long getInterval();

    protected abstract boolean isDone();

    protected abstract void onTick();
}
