/*
 * Fetches the e-card balance in the background through LoginApi, using the dialog's user id, token
 * and device id. On the main thread it then writes the result into the given cell view and caches
 * it on the dialog, so later cells can reuse it without another request.
 */
package com.netease.mpay;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.widget.R;

class EcardBalanceTask extends AsyncTask<Integer, Void, Integer> {
    final ChannelSelectDialog owner;

    private LoginApi balanceLoader;
    private View view;

    public EcardBalanceTask(ChannelSelectDialog dialog, Context context, View v) {
        owner = dialog;

        // The LoginApi is built with the dialog's game id read at construction time; the user id,
        // token and device id are read later, when the query runs.
        balanceLoader = new LoginApi(context, owner.gameId);
        view = v;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return queryBalance(params);
    }

    @Override
    protected void onPostExecute(Integer balance) {
        super.onPostExecute(balance);
        showBalance(balance);
    }

    protected Integer queryBalance(Integer... params) {
        return balanceLoader.queryEcardBalance(owner.userId, owner.userToken, owner.deviceId);
    }

    protected void showBalance(Integer balance) {
        // No update is made if the activity is closing or no view was given, so nothing is written
        // into a screen that is going away.
        if (owner.activity.isFinishing() || view == null)
            return;

        TextView balanceView = (TextView) view.findViewById(R.id.netease_mpay__channel_ecard_balance_tip);

        // Only a non-null balance is cached. A null result hides the tip and leaves ecardBalance
        // null, so the next time the adapter builds the e-card cell it starts a new task.
        if ((balance != null) && (balanceView != null)) {
            balanceView.setText(owner.resources.getString(R.string.netease_mpay__channel_by_ecard_balance_title) + String.valueOf(balance));
            balanceView.setVisibility(View.VISIBLE);
            owner.ecardBalance = balance;
        } else if (balanceView != null) {
            balanceView.setVisibility(View.GONE);
        }
    }
}
