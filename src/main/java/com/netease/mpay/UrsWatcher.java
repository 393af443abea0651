package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;

class UrsWatcher implements TextWatcher {
    final UrsLoginPage page;

    UrsWatcher(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        this.page.dropdownList.setVisibility(8);
        this.page.updateUrsClearButton();
        // The password is refreshed only when it is empty or still the untouched placeholder, so
        // typed passwords survive a name change. A new placeholder appears when the name matches a
        // saved token.
        if (this.page.passwordInput.getText().toString().equals("") || this.page.isPasswordAutoFilled()) {
            this.page.passwordInput.setText("");
            this.page.autoFillPassword();
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
