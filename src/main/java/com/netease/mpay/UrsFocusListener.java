/*
 * Shows the account-name clear icon only while the field is focused and non-empty, and rechecks
 * this on each focus change.
 */
package com.netease.mpay;

import android.view.View;

class UrsFocusListener implements View.OnFocusChangeListener {
    final UrsLoginPage page;

    UrsFocusListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.page.updateUrsClearButton();
    }
}
