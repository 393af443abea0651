/*
 * Fetches the order's pay channels through LoginApi on a worker thread, using the owner's game id,
 * order id and user token. It hands either the list or the error to ChannelSelectDialog on the UI
 * thread. The progress dialog opened in onPreExecute is dismissed before any other step in
 * onPostExecute.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

import java.util.ArrayList;

/**
 * Loads the order's channels for ChannelSelectDialog behind a progress dialog.
 */
class ChannelLoadTask extends AsyncTask<Integer, Void, TaskResult> {
    final ChannelSelectDialog owner;

    private ProgressDialogFragment progressDialog;
    /**
     * Set on the worker thread from the caught exception and read in onPostExecute to choose which
     * kind of error dialog to show.
     */
    private boolean fatal = false;

    ChannelLoadTask(ChannelSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog,
                R.id.netease_mpay__login_text,
                owner.resources.getString(R.string.netease_mpay__channel_loading),
                null,
                false);
        progressDialog.showAllowStateLoss(owner.activity.getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    protected TaskResult doInBackground(Integer... params) {
        try {
            return new TaskResult().withData(new LoginApi(owner.activity, owner.gameId).getPayChannels(owner.orderId, owner.userToken));
        } catch (LoginException e) {
            fatal = e.isFatal();
            return new TaskResult().withError(e.getErrorMessage());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(TaskResult result) {
        progressDialog.dismissAllowingStateLoss();
        // Nothing is shown once the activity is finishing; the dialog has already been dismissed.
        if (owner.activity.isFinishing()) {
            return;
        }
        if (result.success) {
            owner.showChannels((ArrayList<PayOrderInfo>) result.data);
        } else {
            owner.showLoadError(result.errorMessage, fatal);
        }
    }
}
