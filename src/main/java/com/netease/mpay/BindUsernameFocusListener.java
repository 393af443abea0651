/*
 * Forwards every focus change of the username field to BindLoginHandler.onInputFocusChanged, which
 * shows or hides the clear button.
 */
package com.netease.mpay;

import android.view.View;

class BindUsernameFocusListener implements View.OnFocusChangeListener {
    final BindLoginHandler controller;

    BindUsernameFocusListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both gaining and losing focus reach the handler, because hasFocus is never consulted.
        controller.onInputFocusChanged();
    }
}
