package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ViewClickListener;

class UrsRegisterClickListener extends ViewClickListener {
    final UrsLoginPresenter presenter;
    
    UrsRegisterClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    protected void onViewClick(View v) {
        // Opens the sub page with the configured registration url.
        presenter.launchLoginSubPage(presenter.accountStore.getConfig().ursRegisterUrl);
    }
}
