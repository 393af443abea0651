/*
 * Copies each page title the WebView reports into the owning activity's support action bar. The
 * cast requires that activity to be an ActionBarActivity, or it throws ClassCastException.
 */
package com.netease.mpay;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.mpay.support.v7.app.ActionBarActivity;

class LoginChromeClient extends WebChromeClient {

    final WebLoginActivity owner;

    LoginChromeClient(WebLoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        ActionBarActivity a = (ActionBarActivity) owner.activity;
        a.getSupportActionBar().setTitle(title);
    }

}
