/*
 * Closes the screen on click with result code 1. The cancel listener uses code 2 instead.
 */
package com.netease.mpay;

import android.view.View;

class SuccessCloseListener implements View.OnClickListener {
    final BindLoginHandler controller;

    SuccessCloseListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.activity.setResult(1);
        controller.activity.finish();
    }
}
