/*
 * Shows the username cursor again on a tap; setupUsernameDropdown hides it while a preset username
 * from the launch intent is in place.
 */
package com.netease.mpay;

import android.view.View;

class UsernameClickListener implements View.OnClickListener {

    final UrsLoginPresenter presenter;

    UsernameClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.usernameInput.setCursorVisible(true);
    }
}
