/*
 * Cancel button handler: tells the page's callback the dialog has ended, then finishes the
 * activity with result code 0.
 */
package com.netease.mpay;

import android.view.View;

class CancelLoginClick implements View.OnClickListener {
    final UrsLoginPage page;

    CancelLoginClick(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onClick(View view) {
        this.page.callback.onDialogFinish();
        this.page.activity.setResult(0);
        this.page.activity.finish();
    }
}
