/*
 * Handles a tap on a dropdown row. It dismisses the popup, reads the row's hidden username and
 * numeric type written by bindUserItem, and selects that account 60 ms later through
 * SelectUserRunnable.
 */
package com.netease.mpay;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.mpay.widget.R;

class UserItemClickListener implements AdapterView.OnItemClickListener {

    final LoginDelegate delegate;

    UserItemClickListener(LoginDelegate delegate) {
        this.delegate = delegate;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (delegate.mUserListPopup != null && delegate.mUserListPopup.isShowing()) {
            delegate.mUserListPopup.dismiss();
        }

        TextView usernameTextView = (TextView) view.findViewById(R.id.netease_mpay__login_username);
        String username = usernameTextView.getText().toString();
        TextView typeTextView = (TextView) view.findViewById(R.id.netease_mpay__login_type);
        // Throws NumberFormatException if the type text is not numeric; bindUserItem writes "1",
        // "2" or "3".
        int type = Integer.valueOf(typeTextView.getText().toString());

        // The delay lets the dismiss run first, and the runnable re-looks up the record by its key
        // rather than holding a reference.
        new Handler().postDelayed(new SelectUserRunnable(this, username, type), 60);
    }
}
