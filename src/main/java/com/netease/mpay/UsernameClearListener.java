/*
 * Clears the username and password, hides the username clear button and schedules the dropdown.
 * With the username now empty, UsernameTextWatcher leaves the password without a placeholder.
 */
package com.netease.mpay;

import android.view.View;

class UsernameClearListener implements View.OnClickListener {

    final UrsLoginPresenter presenter;

    UsernameClearListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.usernameInput.setText("");
        presenter.passwordInput.setText("");
        presenter.usernameClearButton.setVisibility(View.GONE);
        presenter.showDropdown();
    }
}
