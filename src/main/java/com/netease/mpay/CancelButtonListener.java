/*
 * Closes the screen when the attached view is clicked, handing result code 2 back to whichever
 * activity started it.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class CancelButtonListener extends BaseClickListener {
    final BindLoginHandler controller;

    CancelButtonListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    protected void onViewClick(View v) {
        controller.activity.setResult(2);
        controller.activity.finish();
    }
}
