/*
 * Background task for the presenter-based login page. It copies token, username and userId out of
 * the record in the constructor and clears the token in the AccountStore. Only when no record of
 * that userId keeps a non-empty token does it ask LoginApi to revoke the token on the server.
 * doInBackground just calls revokeToken. A success result carries null data, and a failed revoke
 * carries the LoginException message.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Removes a stored token, and revokes it on the server only when no record with the same userId
 * still holds one.
 */
public class UrsLoginRevokeTokenTask extends AsyncTask<Void, Void, TaskResult> {

    final UrsLoginPresenter presenter;

    AccountInfo account;
    String token;
    String username;
    String userId;
    boolean updateByUserId;
    LoginApi loginApi;

    public UrsLoginRevokeTokenTask(UrsLoginPresenter presenter, AccountRecord accountRecord, AccountInfo account, boolean updateByUserId) {
        this.presenter = presenter;
        this.account = account;
        this.token = accountRecord.token;
        this.username = accountRecord.username;
        this.userId = accountRecord.userId;
        this.updateByUserId = updateByUserId;
        // Created on the constructing thread from the presenter's activity and gameId.
        loginApi = new LoginApi(presenter.activity, presenter.gameId);
    }

    protected TaskResult revokeToken(Void... params) {
        // updateByUserId removes by userId; otherwise by username.
        if (updateByUserId) {
            presenter.accountStore.removeTokenByUserId(userId, this.token);
        } else {
            presenter.accountStore.removeToken(username, 1, this.token);
        }
        boolean allHaveNoToken = true;
        // This read comes after the removal. Example: updateByUserId is false and userId U has
        // records a and b, both holding T. Removing T from a leaves b's T, so allHaveNoToken stays
        // false and T is not revoked.
        ArrayList<AccountRecord> previousAccounts = presenter.accountStore.getAccountsByUserId(userId);
        for(AccountRecord savedRecord : previousAccounts) {
            // An empty string counts as no token.
            if(savedRecord.token != null && !savedRecord.token.equals("")) {
                allHaveNoToken = false;
                break;
            }
        }
        if(allHaveNoToken) {
            try {
                // A null token skips revoke and still succeeds.
                if(token != null) {
                    // The device id and key from account identify the caller, so account must be
                    // non-null on this path.
                    loginApi.revokeToken(account.id, account.key, token, userId);
                }
                return new TaskResult().withData(null);
            } catch(LoginException e) {
                // A revoke failure comes back as an error, after the local removal has already
                // happened.
                return new TaskResult().withError(e.getErrorMessage());
            }
        } else {
            return new TaskResult().withData(null);
        }
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        return revokeToken(params);
    }
}
