/*
 * Background task that clears one account's token in the AccountStore and then decides whether the
 * server must also revoke it. All inputs are copied out of the AccountRecord in the constructor,
 * so later changes to that record do not reach the task. doInBackground only delegates to
 * revokeToken. A success result carries null data, and a failure carries the LoginException
 * message. The local removal happens before any server call and stays in place if the revoke
 * fails.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import java.util.Iterator;

/**
 * Removes a kept token first, and revokes it on the server only when no record for the user id
 * still holds a non-empty token.
 */
public class RevokeTokenTask extends AsyncTask<Void, Void, TaskResult> {
    final UrsLoginPage page;
    LoginApi loginApi;
    AccountInfo accountInfo;
    String token;
    String username;
    String userId;
    boolean updateByUserId;

    public RevokeTokenTask(UrsLoginPage ursLoginPage, AccountRecord accountRecord, AccountInfo accountInfo, boolean updateByUserId) {
        this.page = ursLoginPage;
        this.accountInfo = accountInfo;
        this.token = accountRecord.token;
        this.username = accountRecord.username;
        this.userId = accountRecord.userId;
        this.updateByUserId = updateByUserId;
        // Built on the constructing thread from the page's activity and gameId.
        this.loginApi = new LoginApi(ursLoginPage.activity, ursLoginPage.gameId);
    }

    protected TaskResult revokeToken(Void... params) {
        // updateByUserId removes the token from every record of the user id; otherwise from the
        // record of the username with type 1.
        if (this.updateByUserId) {
            this.page.accountStore.removeTokenByUserId(this.userId, this.token);
        } else {
            this.page.accountStore.removeToken(this.username, 1, this.token);
        }
        // This read comes after the removal. Example: updateByUserId is false and user id U has
        // records a and b, both holding token T. Removing T from a leaves b's T, so the loop
        // returns early and T stays valid on the server.
        Iterator it = this.page.accountStore.getAccountsByUserId(this.userId).iterator();
        while (it.hasNext()) {
            AccountRecord accountRecord = (AccountRecord) it.next();
            // Any record for this user id with a non-empty token ends the task with success and no
            // server call.
            if (!(accountRecord.token == null || accountRecord.token.equals(""))) {
                return new TaskResult().withData(null);
            }
        }
        try {
            // A null token skips the server call but still reports success; a LoginException
            // becomes an error result with its message.
            if (this.token != null) {
                // The device id and key come from accountInfo, which must be non-null when this
                // path is reached.
                this.loginApi.revokeToken(this.accountInfo.id, this.accountInfo.key, this.token, this.userId);
            }
            return new TaskResult().withData(null);
        } catch (LoginException e) {
            return new TaskResult().withError(e.getErrorMessage());
        }
    }

    @Override
    protected TaskResult doInBackground(Void[] params) {
        return revokeToken(params);
    }
}
