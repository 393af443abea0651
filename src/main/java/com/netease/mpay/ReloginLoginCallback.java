package com.netease.mpay;

import com.netease.mpay.widget.AlertHelper;

class ReloginLoginCallback implements TokenLoginCallback {
    final MpayApi api;
    final AccountRecord loginRequest;
    final AccountInfo accountInfo;
    final AccountStore sessionStore;
    final Integer retryType;

    ReloginLoginCallback(MpayApi a, AccountRecord lr, AccountInfo ai, AccountStore store, Integer i) {
        api = a;
        loginRequest = lr;
        accountInfo = ai;
        sessionStore = store;
        retryType = i;
    }

    @Override
    public void onSuccess(LoginResponse loginResp) {

        LoginDelegate.showWelcomeToast(api.activity, loginRequest.username, loginRequest.loginType);

        // The device id comes from the stored device info, while the user id, token, login type and
        // bind user id come from the fresh login response.
        User u = new User(accountInfo.id, loginResp.userId, loginResp.token, loginResp.loginType, loginResp.bindUserId);
        api.loginCallback.onLoginSuccess(u);
    }

    @Override
    public void onFailure(String error) {
        // Confirming this alert removes the stored account and starts the login again.
        new AlertHelper(api.activity).showAlert(error, "重新登录", new ReloginDialogClickListener(this));
    }
}
