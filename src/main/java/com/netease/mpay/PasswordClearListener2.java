package com.netease.mpay;

import android.view.View;

class PasswordClearListener2 implements View.OnClickListener {
    
    final UrsLoginPresenter presenter;

    PasswordClearListener2(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void onClick(View v) {
        // Clearing fires PasswordTextWatcher, which marks the field edited.
        presenter.passwordInput.setText("");
    }
}
