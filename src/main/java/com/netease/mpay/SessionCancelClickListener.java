/*
 * Dialog button handler that follows the owner links up from the SessionFetchTask and cancels the
 * login there, ignoring which button was pressed.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class SessionCancelClickListener implements DialogInterface.OnClickListener {

    final SessionFetchTask owner;

    SessionCancelClickListener(SessionFetchTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.owner.cancelLogin();
    }
}
