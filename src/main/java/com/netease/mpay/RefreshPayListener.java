/*
 * Dialog button handler that starts a new PayAsyncTask for the same owner and activity.
 */
package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Refresh button of PayAsyncTask's error dialog: fetches the pay parameters again.
 */
class RefreshPayListener implements DialogInterface.OnClickListener {

    final PayAsyncTask task;

    RefreshPayListener(PayAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new task is built on each click because an AsyncTask instance can be executed only
        // once.
        new PayAsyncTask(task.owner, task.owner.activity).execute();
    }

}
