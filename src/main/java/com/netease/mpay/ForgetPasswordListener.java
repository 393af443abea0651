/*
 * Opens password recovery in a new action-bar activity, passing a title, a page address and the
 * controller's config. It waits for a result with request code 2.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.R;

class ForgetPasswordListener implements View.OnClickListener {
    final BindLoginHandler controller;

    ForgetPasswordListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(controller.activity, "0", null);
        Bundle bundle = new Bundle();
        // Values travel under the keys "0" to "3". The config goes in as a Serializable so it can
        // be carried by the Intent.
        bundle.putString("0", "1");
        bundle.putString("1", controller.resources.getString(R.string.netease_mpay__login_forget_password_title));
        bundle.putString("2", "https://reg.mail.example/reg/reg_mob2_retake_pw.jsp");
        bundle.putSerializable("3", controller.config);
        intent.putExtras(bundle);
        controller.activity.startActivityForResult(intent, 2);
    }
}
