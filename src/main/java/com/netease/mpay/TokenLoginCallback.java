/*
 * TokenLoginTask calls exactly one of these two methods, from onPostExecute on the UI thread.
 */
package com.netease.mpay;

/**
 * Outcome of a kept account's login by token.
 */
interface TokenLoginCallback {
    void onSuccess(LoginResponse response);

    void onFailure(String errorMessage);
}
