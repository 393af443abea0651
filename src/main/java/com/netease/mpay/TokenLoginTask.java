/*
 * The three AsyncTask stages share the instance fields. onPreExecute builds the AccountStore and
 * LoginApi and, for a manual login only, shows a progress dialog. doInBackground reads the kept
 * record, asks the server whether the token is still valid, and saves the account as logged in
 * when it is. onPostExecute closes any dialog and then calls exactly one callback method.
 * doInBackground depends on the store and API objects created in onPreExecute, and every other
 * input is fixed in the constructor.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

/**
 * Signs a kept account in with its kept token. The server checks the token; a refused token is
 * dropped from the kept record (a URS record keeps its username, a guest or Weibo record goes).
 * The result goes to the callback on the UI thread.
 */
class TokenLoginTask extends AsyncTask<Void, Void, TaskResult> {
    final Activity activity;
    final String gameId;
    final String deviceId;
    final String deviceKey;
    final String username;
    final int loginType;
    final String token;
    /**
     * True when the user picked the account on the login screen: a progress dialog is shown.
     */
    final boolean loginManually;
    final TokenLoginCallback callback;
    AccountStore accountStore;
    LoginApi loginApi;
    /**
     * Non-null only when loginManually is true, which is why onPostExecute checks it for null
     * before dismissing.
     */
    ProgressDialogFragment progressDialog;

    TokenLoginTask(Activity activity, String gameId, String deviceId, String deviceKey, String username,
            int loginType, String token, boolean loginManually, TokenLoginCallback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
        this.username = username;
        this.loginType = loginType;
        this.token = token;
        this.loginManually = loginManually;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        accountStore = new AccountStore(activity);
        loginApi = new LoginApi(activity, gameId);
        if (loginManually) {
            progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text,
                    activity.getResources().getString(R.string.netease_mpay__login_login_in_progress), null, false);
            // The cast requires activity to be a FragmentActivity whenever loginManually is true.
            progressDialog.showAllowStateLoss(((FragmentActivity) activity).getSupportFragmentManager(), "progress_dialog");
        }
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        // The record is read before validation because its userId is sent to the server and its
        // bindUserId is copied into the response.
        AccountRecord record = accountStore.getAccount(username, loginType);
        try {
            // A null token counts as refused without any server call: the short-circuit means
            // validateToken never receives null.
            if (token == null || !loginApi.validateToken(record.userId, deviceId, token, username, loginType)) {
                if (loginType == 1) {
                    // Both branches end with the same expired-token message; only how much of the
                    // kept record survives differs.
                    accountStore.removeToken(username, loginType, token);
                } else {
                    accountStore.removeAccount(username, loginType);
                }
                return new TaskResult().withError(activity.getResources().getString(R.string.netease_mpay__login_login_failed_token_expired));
            }
        } catch (LoginException e) {
            // A LoginException leaves the kept record unchanged and passes its message straight to
            // onFailure.
            return new TaskResult().withError(e.getErrorMessage());
        }
        LoginResponse response = new LoginResponse();
        response.userId = record.userId;
        response.token = token;
        response.loginType = loginType;
        response.bindUserId = record.bindUserId;
        // The account becomes the logged-in and last used one, as after a password login.
        accountStore.saveLogin(record.userId, username, token, loginType, record.bindUserId, true, true);
        return new TaskResult().withData(response);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        // The success flag picks the callback, and data is cast to LoginResponse only on success.
        if (result.success) {
            callback.onSuccess((LoginResponse) result.data);
        } else {
            callback.onFailure(result.errorMessage);
        }
    }
}
