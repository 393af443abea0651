/*
 * Shows the password clear icon when the field gains focus and hides it when focus is lost, but
 * only while the field holds text.
 */
package com.netease.mpay;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {
    final UrsLoginPage page;

    PasswordFocusListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.page.updateClearButton(this.page.passwordInput, this.page.passwordClearButton);
    }
}
