package com.netease.mpay;

import android.view.View;

class UrsFocusListener implements View.OnFocusChangeListener {
    final UrsLoginPage page;

    UrsFocusListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean z) {
        // The clear button depends on focus, so it is recomputed on every focus change.
        this.page.updateUrsClearButton();
    }
}
