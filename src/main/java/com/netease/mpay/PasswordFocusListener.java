package com.netease.mpay;

import android.view.View;

/**
 * Shows or hides the password clear button as focus enters or leaves the field.
 */
class PasswordFocusListener implements View.OnFocusChangeListener {
    final UrsLoginPage page;

    PasswordFocusListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean z) {
        this.page.updateClearButton(this.page.passwordInput, this.page.passwordClearButton);
    }
}
