/*
 * Deletes one saved account from the dropdown list. It reads the row's hidden username and type,
 * drops the matching record from the in-memory list and starts a background RemoveLoginTask for
 * the store. It then re-renders the page for what is left: the empty-state form, or a fresh
 * default selection.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.widget.R;

class DeleteUserClickListener implements View.OnClickListener {

    final LoginDelegate delegate;

    DeleteUserClickListener(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    public void onClick(View v) {
        if (delegate.mUserListPopup != null && delegate.mUserListPopup.isShowing()) {
            delegate.mUserListPopup.dismiss();
        }

        // Expects the delete icon's parent row to hold the username and type text views that
        // bindUserItem filled in.
        LinearLayout parent = (LinearLayout) v.getParent();
        TextView usernameTextView = (TextView) parent.findViewById(R.id.netease_mpay__login_username);
        TextView typeTextView = (TextView) parent.findViewById(R.id.netease_mpay__login_type);
        String username = usernameTextView.getText().toString();
        // The type text is "1", "2" or "3", as written by bindUserItem; any other text makes
        // Integer.valueOf throw NumberFormatException.
        int type = Integer.valueOf(typeTextView.getText().toString());

        AccountRecord user = delegate.findUser(username, type);
        if (user != null) {
            // Removing from the in-memory list first makes the count below reflect the deletion
            // before the background store removal and token revoke finish; removeAll is false, so
            // only this username and type is removed.
            delegate.mLoginInfoList.accounts.remove(user);
            RemoveLoginTask removeTask = new RemoveLoginTask(delegate, user, delegate.mAccountStore.getAccountInfo(), false);
            removeTask.execute();
        }

        int count = delegate.mLoginInfoList.accounts.size();
        if (count < 1) {
            delegate.loginDirectOrShowForm();
        } else if (user != null && user.loginType == 2 && !ActivityFlagUtil.canShowCloseButton(delegate.mConfig.mLoginOptions, delegate.mLoginConfig)) {
            delegate.selectUser(null);
            delegate.updateGuestChannel(true);
        } else {
            delegate.selectUser(null);
        }
    }
}
