/*
 * Wipes both credential fields on click, hides the clear button, and then lets the controller
 * react through onInputsCleared.
 */
package com.netease.mpay;

import android.view.View;

class ClearInputListener implements View.OnClickListener {
    final BindLoginHandler controller;

    ClearInputListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.usernameEditText.setText("");
        controller.passwordEditText.setText("");

        controller.clearButton.setVisibility(View.GONE);
        // Runs last, so the controller sees both fields already empty.
        controller.onInputsCleared();
    }
}
