/*
 * Shows the account-name cursor again on a tap; setupUrsInput hides it when a prefill name exists.
 */
package com.netease.mpay;

import android.view.View;

class UrsClickListener implements View.OnClickListener {
    final UrsLoginPage page;

    UrsClickListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onClick(View view) {
        this.page.ursInput.setCursorVisible(true);
    }
}
