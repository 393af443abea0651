package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ItemViewBinder;

/**
 * Row binder for the account dropdown adapter; every row is filled by LoginDelegate.bindUserItem,
 * and the position is not used.
 */
class UserListItemCallback implements ItemViewBinder<AccountRecord> {

    final LoginDelegate delegate;

    UserListItemCallback(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    public void bindView(View view, AccountRecord item, int position) {
        delegate.bindUserItem(view, item);
    }
}
