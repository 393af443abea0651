package com.netease.mpay;

import android.content.DialogInterface;

final class PayCancelListenerC implements DialogInterface.OnClickListener {

    final ActivityResultHelper payFlow;

    PayCancelListenerC(ActivityResultHelper payFlow) {
        this.payFlow = payFlow;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.payFlow.finishWithResultCode(2);
    }

}
