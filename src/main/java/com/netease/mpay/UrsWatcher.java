/*
 * After each account-name edit, hides the account list, refreshes the clear icon and puts in the
 * stored-token placeholder for the new name.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UrsWatcher implements TextWatcher {
    final UrsLoginPage page;

    UrsWatcher(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.page.dropdownList.setVisibility(View.GONE);
        this.page.updateUrsClearButton();
        // A password the user typed is kept; an empty field or an untouched placeholder is
        // replaced, so a name with no token leaves the field empty.
        if (this.page.passwordInput.getText().toString().equals("") || this.page.isPasswordAutoFilled()) {
            this.page.passwordInput.setText("");
            this.page.autoFillPassword();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
