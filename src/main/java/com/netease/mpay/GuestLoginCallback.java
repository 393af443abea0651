/*
 * Handles the result of a login started from the empty-state guest button. On success it shows the
 * welcome toast, reports a User built from the device id and loginData to the auth callback, and
 * finishes the activity. On failure it shows the message in the fail-reason area.
 */
package com.netease.mpay;

class GuestLoginCallback implements LoginResultCallback {

    final GuestLoginClickListener listener;

    GuestLoginCallback(GuestLoginClickListener delegate) {
        this.listener = delegate;
    }

    public void onSuccess(LoginData loginData) {
        LoginDelegate.showWelcomeToast(listener.delegate.activity, loginData.username, loginData.type);
        // The User's first field is the device AccountInfo id, re-read from the store.
        AccountInfo info = listener.delegate.mAccountStore.getAccountInfo();

        if (listener.delegate.mAuthCallback != null) {
            listener.delegate.mAuthCallback.onLoginSuccess(
                    new User(info.id, loginData.userId, loginData.token, loginData.type, null));
        }
        listener.delegate.activity.finish();
    }

    public void onFailure(String errorMessage) {
        listener.delegate.mToastHelper.show(errorMessage, 2000);
    }
}
