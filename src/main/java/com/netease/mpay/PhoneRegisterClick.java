/*
 * Handles a tap on the phone registration entry by opening the phone registration address from the
 * stored login config.
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.BaseClickListener;
import com.netease.mpay.widget.R;

class PhoneRegisterClick extends BaseClickListener {
    final UrsLoginPage page;

    PhoneRegisterClick(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    /**
     * Urls on the login server's host (Constants.serverBaseUrl) open in the login page (request 1).
     * Any other host opens in the generic web page under the phone registration title (request 2).
     */
    @Override
    protected void onViewClick(View view) {
        String str = this.page.accountStore.getLoginConfig().phoneRegisterUrl;
        // A null address, or a null host from getHost(), throws NullPointerException here; it is
        // logged and nothing opens.
        try {
            // Only the hosts are compared, so scheme, port and path are ignored: any address on
            // the same host as serverBaseUrl counts.
            if (Uri.parse(str).getHost().equals(Uri.parse(Constants.serverBaseUrl).getHost())) {
                this.page.openLoginPage(str);
            } else {
                Intent launchIntent = MpayLoginActionBarActivity.getLaunchIntent(this.page.activity, "0", null);
                Bundle bundle = new Bundle();
                // Key "0" holds "0" here, where ForgetPasswordClick sends "1"; keys "1" to "3"
                // carry the title, the address and the config.
                bundle.putString("0", "0");
                bundle.putString("1", this.page.resources.getString(R.string.netease_mpay__login_phone_registration_title));
                bundle.putString("2", str);
                bundle.putSerializable("3", this.page.config);
                launchIntent.putExtras(bundle);
                this.page.activity.startActivityForResult(launchIntent, 2);
            }
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
    }
}
