/*
 * Retry button handler. It starts a new SessionFetchTask with the failed task's client, module and
 * query, because an AsyncTask instance cannot be executed twice.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final SessionFetchTask owner;

    RetryClickListener(SessionFetchTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SessionFetchTask(owner.owner, owner.module, owner.query).execute();
    }

}
