/*
 * View click handler that empties the presenter's password field; the clicked view is not read.
 */
package com.netease.mpay;

import android.view.View;

class UrsLoginPasswordClearListener implements View.OnClickListener {
    
    final UrsLoginPresenter presenter;

    UrsLoginPasswordClearListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void onClick(View v) {
        // Clearing fires PasswordTextWatcher, which marks the field edited.
        presenter.passwordInput.setText("");
    }
}
