package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class PhoneRegisterClickListener extends BaseClickListener {
    final UrsLoginPresenter presenter;
    
    PhoneRegisterClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    protected void onViewClick(View v) {
        String registerPhoneUrl = presenter.accountStore.getLoginConfig().phoneRegisterUrl;
        try {
            // Urls on the login server's host open as a login sub page with request code 1; any
            // other host opens a titled page with request code 2. A null url or host ends in the catch and is
            // only logged.
            if(Uri.parse(registerPhoneUrl).getHost().equals(Uri.parse(Constants.serverBaseUrl).getHost())) {
                presenter.launchLoginSubPage(registerPhoneUrl);
            } else {
                Intent launchIntent = MpayLoginActionBarActivity.getLaunchIntent(presenter.activity, "0", null);
                Bundle bundle1 = new Bundle();
                bundle1.putString("0", "0");
                bundle1.putString("1", presenter.resources.getString(com.netease.mpay.widget.R.string.netease_mpay__login_phone_registration_title));
                bundle1.putString("2", registerPhoneUrl);
                bundle1.putSerializable("3", presenter.config);
                launchIntent.putExtras(bundle1);
                presenter.activity.startActivityForResult(launchIntent, 2);
            }
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
    }
}
