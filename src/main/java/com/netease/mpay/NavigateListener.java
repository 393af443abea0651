/*
 * Handles a click by asking its LoginDelegate page to open the user list popup; it holds no other
 * state.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class NavigateListener extends BaseClickListener {

    final LoginDelegate page;

    NavigateListener(LoginDelegate page) {
        this.page = page;
    }

    @Override
    public void onViewClick(View v) {
        page.showUserListPopup();
    }
}
