/*
 * Deletes saved login data in the background and revokes the token on the server only when no
 * token-bearing record for the same userId remains. The constructor copies the token, username,
 * type and userId out of the AccountRecord. doInBackground delegates to removeInBackground, which
 * first edits AccountStore and then decides whether to call LoginApi.revokeToken.
 */
package com.netease.mpay;

import android.os.AsyncTask;

public class RemoveLoginTask extends AsyncTask<Void, Void, TaskResult> {

    final LoginDelegate delegate;

    AccountInfo info;

    String token;

    String username;

    int type;

    String userId;

    boolean removeAll;

    LoginApi loginApi;

    public RemoveLoginTask(LoginDelegate delegate, AccountRecord loginSpec, AccountInfo userInfo, boolean removeAll) {
        this.delegate = delegate;
        this.info = userInfo;
        this.token = loginSpec.token;
        this.username = loginSpec.username;
        this.type = loginSpec.loginType;
        this.userId = loginSpec.userId;
        this.removeAll = removeAll;
        // The LoginApi is built on the calling thread with the delegate's activity and app id.
        loginApi = new LoginApi(delegate.activity, delegate.mAppId);
    }

    protected TaskResult removeInBackground(Void... urls) {
        TaskResult tr;
        // True removes every record of this userId; false removes only the one matching username
        // and type.
        if(removeAll) {
            delegate.mAccountStore.removeAccountsOfUser(userId);
        } else {
            delegate.mAccountStore.removeAccount(username, type);
        }

        // 仍有带令牌的记录时不向服务端注销
        for (AccountRecord cur : delegate.mAccountStore.getAccountsByUserId(userId)) {
            if (cur.token != null && !cur.token.equals("")) {
                return new TaskResult().withData(null);
            }
        }
        try {
            // A null token skips the server call, but the task still returns a success
            // result.
            if (token != null) {
                loginApi.revokeToken(info.id, info.key, token, userId);
            }
            tr = new TaskResult().withData(null);
        } catch (LoginException e) {
            // A failed revoke is returned as an error result; the store removal above has already
            // happened.
            tr = new TaskResult().withError(e.getErrorMessage());
        }
        return tr;
    }

    @Override
    protected TaskResult doInBackground(Void... urls) {
        return removeInBackground(urls);
    }

}
