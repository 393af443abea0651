/*
 * Keeps the password clear icon current after each edit and marks the password as edited once its
 * text differs from the placeholder.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordWatcher implements TextWatcher {
    final UrsLoginPage page;

    PasswordWatcher(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.page.updateClearButton(this.page.passwordInput, this.page.passwordClearButton);
        // This only ever switches the flag on; autoFillPassword is where it is set back to false.
        if (!this.page.passwordEdited && !this.page.passwordInput.getText().toString().equals(this.page.placeholderPassword)) {
            this.page.passwordEdited = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
