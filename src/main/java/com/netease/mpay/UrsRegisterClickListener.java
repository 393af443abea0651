/*
 * Opens the account registration address from the stored login config through launchLoginSubPage,
 * so the outcome returns to the presenter under request code 1.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class UrsRegisterClickListener extends BaseClickListener {
    final UrsLoginPresenter presenter;
    
    UrsRegisterClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    protected void onViewClick(View v) {
        presenter.launchLoginSubPage(presenter.accountStore.getLoginConfig().ursRegisterUrl);
    }
}
