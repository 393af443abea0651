package com.netease.mpay;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {

    final SessionFetchTask owner;

    CancelClickListener2(SessionFetchTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.owner.cancelLogin();
    }
}
