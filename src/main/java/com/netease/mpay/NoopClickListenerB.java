package com.netease.mpay;

import android.content.DialogInterface;

final class NoopClickListenerB implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
