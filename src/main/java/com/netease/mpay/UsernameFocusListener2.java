package com.netease.mpay;

import android.view.View;

class UsernameFocusListener2 implements View.OnFocusChangeListener {
    final BindLoginHandler controller;

    UsernameFocusListener2(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both gaining and losing focus reach the handler, because hasFocus is never consulted.
        controller.onInputFocusChanged();
    }
}
