/*
 * Focus handler for the password field that hands the field and its clear button to the presenter
 * to decide the button's state; hasFocus itself is not read.
 */
package com.netease.mpay;

import android.view.View;

class UrsLoginPasswordFocusListener implements View.OnFocusChangeListener {

    final UrsLoginPresenter presenter;

    UrsLoginPasswordFocusListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The clear button depends on focus, so it is refreshed on every change.
        presenter.updateClearButton(presenter.passwordInput, presenter.passwordClearButton);
    }
}
