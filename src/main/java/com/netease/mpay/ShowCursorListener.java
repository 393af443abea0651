/*
 * Makes the text cursor visible in the controller's username field whenever the attached view is
 * clicked.
 */
package com.netease.mpay;

import android.view.View;

class ShowCursorListener implements View.OnClickListener {
    final BindLoginHandler controller;

    ShowCursorListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.usernameEditText.setCursorVisible(true);
    }
}
