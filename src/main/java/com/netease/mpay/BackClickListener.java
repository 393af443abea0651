/*
 * Handles a back-button click by setting result code 2 on the presenter's activity and finishing
 * it, the same result code onBackPressed sets in UrsLoginPresenter.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

//back button listener
class BackClickListener extends BaseClickListener {
    final UrsLoginPresenter presenter;

    BackClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onViewClick(View v) {
        presenter.activity.setResult(2);
        presenter.activity.finish();
    }
}
