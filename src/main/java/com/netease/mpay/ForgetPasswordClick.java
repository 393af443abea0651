/*
 * Opens the password-recovery web page in the generic page activity and waits for its result under
 * request code 3.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.R;

class ForgetPasswordClick implements View.OnClickListener {
    final UrsLoginPage page;

    ForgetPasswordClick(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onClick(View view) {
        Intent launchIntent = MpayLoginActionBarActivity.getLaunchIntent(this.page.activity, "0", null);
        // Keys "1", "2" and "3" carry the page title, the page address and the config; key "0"
        // holds "1" here, where PhoneRegisterClick puts "0".
        Bundle bundle = new Bundle();
        bundle.putString("0", "1");
        bundle.putString("1", this.page.resources.getString(R.string.netease_mpay__login_forget_password_title));
        bundle.putString("2", "https://account.example/reg/reg_mob2_retake_pw.jsp");
        bundle.putSerializable("3", this.page.config);
        launchIntent.putExtras(bundle);
        this.page.activity.startActivityForResult(launchIntent, 3);
    }
}
