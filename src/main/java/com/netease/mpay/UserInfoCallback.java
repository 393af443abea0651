/*
 * Receives UserInfoAsyncTask's outcome: an error message or the newly stored login configuration.
 */
package com.netease.mpay;

public interface UserInfoCallback {

    public void onError(String errorMsg);

    public void onUserInfo(LoginConfig config);
}
