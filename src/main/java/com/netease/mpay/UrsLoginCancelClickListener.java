/*
 * View click handler that sets the presenter's activity result without a data intent and then
 * finishes the activity.
 */
package com.netease.mpay;

import android.view.View;

class UrsLoginCancelClickListener implements View.OnClickListener {
    final UrsLoginPresenter presenter;

    UrsLoginCancelClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onClick(View v) {
        // Result 1 marks a cancelled login.
        presenter.activity.setResult(1);
        presenter.activity.finish();
    }
}
