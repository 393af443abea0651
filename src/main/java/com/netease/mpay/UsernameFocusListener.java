/*
 * Refreshes the username clear button on each focus change, since the button shows only while the
 * field has focus and holds text.
 */
package com.netease.mpay;

import android.view.View;

class UsernameFocusListener implements View.OnFocusChangeListener {
    final UrsLoginPresenter presenter;

    UsernameFocusListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        presenter.updateUsernameClearButton();
    }
}
