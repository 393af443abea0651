package com.netease.mpay;

import com.netease.mpay.widget.AlertHelper;

class ReloginLoginCallback implements LoginCallback2 {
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

        LoginDelegate.showWelcomeToast(api.activity, loginRequest.accountId, loginRequest.accountName);

        // The user id comes from the stored account info, while the token, account, nickname and
        // login type come from the fresh login response.
        User u = new User(accountInfo.userId, loginResp.token, loginResp.account, loginResp.nickname, loginResp.loginType);
        api.loginCallback.onLoginSuccess(u);
    }

    @Override
    public void onFailure(String error) {
        // Confirming this alert removes the stored account and starts the login again.
        new AlertHelper(api.activity).showAlert(error, "重新登录", new ReloginDialogClickListener(this));
    }
}
