/*
 * Clear icon handler for the password field; the text change then reaches PasswordWatcher, which
 * hides the icon again.
 */
package com.netease.mpay;

import android.view.View;

class PasswordClearListener implements View.OnClickListener {
    final UrsLoginPage page;

    PasswordClearListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onClick(View view) {
        this.page.passwordInput.setText("");
    }
}
