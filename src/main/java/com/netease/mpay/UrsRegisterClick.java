/*
 * Opens the account registration address from the stored login config in the login page, whose
 * result returns under request code 1.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class UrsRegisterClick extends BaseClickListener {
    final UrsLoginPage page;

    UrsRegisterClick(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    protected void onViewClick(View view) {
        this.page.openLoginPage(this.page.accountStore.getLoginConfig().ursRegisterUrl);
    }
}
