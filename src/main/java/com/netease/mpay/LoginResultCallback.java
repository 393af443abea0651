/*
 * onFailure receives text only, so no error code reaches the implementer.
 */
package com.netease.mpay;

/**
 * Outcome of the guest login run by LoginAsyncTask.
 */
interface LoginResultCallback {
    void onSuccess(LoginData loginData);

    void onFailure(String errorMessage);
}
