/*
 * Opens a titled page when clicked. It builds a launch intent from MpayLoginActionBarActivity with
 * type "0" and puts a fixed string, the forget-password title string, a fixed page address and the
 * presenter's config under keys "0" to "3". It then starts the page for request code 3, which
 * UrsLoginPresenter.onActivityResult does not act on.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ForgetPasswordClickListener implements View.OnClickListener {

    final UrsLoginPresenter presenter;

    ForgetPasswordClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        Intent launchIntent = MpayLoginActionBarActivity.getLaunchIntent(presenter.activity, "0", null);
        Bundle bundle1 = new Bundle();
        bundle1.putString("0", "1");
        bundle1.putString("1", presenter.resources.getString(com.netease.mpay.widget.R.string.netease_mpay__login_forget_password_title));
        bundle1.putString("2", "https://reg.mail.example/reg/reg_mob2_retake_pw.jsp");
        bundle1.putSerializable("3", presenter.config);
        launchIntent.putExtras(bundle1);
        presenter.activity.startActivityForResult(launchIntent, 3);
    }
}
