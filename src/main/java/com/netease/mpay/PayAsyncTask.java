/*
 * Fetches Alipay payment parameters for the owner activity's order off the UI thread and hands
 * them to Alipay's PayTask. onPreExecute sets owner.paying and shows a progress dialog.
 * doInBackground delegates to payInBackground, which calls payHelper.fetchPayParams and wraps
 * either the returned string or the LoginException message in a TaskResult. onPostExecute
 * delegates to handleResult, which dismisses the dialog and then launches payment or shows an
 * alert.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.alipay.android.app.pay.PayTask;
import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

class PayAsyncTask extends AsyncTask<Integer, Integer, TaskResult> {

    /**
     * Set on the worker thread when the fetch fails with an expired token; handleResult reads it
     * on the main thread to choose which alert to show.
     */
    private boolean tokenExpired = false;

    private ProgressDialogFragment progressDialog;

    private AlertHelper alertHelper;

    final AlipayWebActivity owner;

    public PayAsyncTask(AlipayWebActivity owner, Context context) {
        super();
        this.owner = owner;
        this.alertHelper = new AlertHelper(context);
    }

    protected TaskResult payInBackground(Integer... ints) {
        TaskResult tr;
        try {
            // Uses the owner's orderId, token and payInfo id; the Integer arguments are not read.
            String param = owner.payHelper.fetchPayParams(owner.orderId, owner.token, owner.payInfo.id);
            tr = new TaskResult().withData(param);
        } catch (LoginException e) {
            if (e.isTokenExpired()) {
                tokenExpired = true;
            }
            tr = new TaskResult().withError(e.getErrorMessage());
        }
        return tr;
    }

    protected void handleResult(TaskResult result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the finishing check, so it is closed even when the result
        // is then ignored.
        progressDialog.dismissAllowingStateLoss();

        if (owner.activity.isFinishing()) {
            return;
        }

        if (result.success) {
            // On success the fetched string becomes the PayTask payload, and the owner is passed
            // as PayTask's second argument.
            new PayTask(owner.activity, owner).pay((String) result.data);
        } else {
            Resources res = owner.activity.getResources();
            // An expired token gets a single-button alert with TokenExpiredConfirmListener; any
            // other error gets a refresh/abort confirm using the error message.
            if (tokenExpired) {
                alertHelper.showAlert(res.getString(R.string.netease_mpay__login_login_failed_token_expired), "确定", new TokenExpiredConfirmListener(this));
            } else {
                alertHelper.showConfirm(result.errorMessage, res.getString(R.string.netease_mpay__pay_act_refresh), new RefreshPayListener(this),
                        res.getString(R.string.netease_mpay__pay_act_abort), new AbortPayListener(this), false);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.paying = true;
        progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog,
                R.id.netease_mpay__login_text,
                owner.activity.getResources().getString(R.string.netease_mpay__alipay_pay_in_progress),
                null,
                false);
        // Casts owner.activity to ActionBarActivity to reach its support FragmentManager, so the
        // owner's activity must be one or a ClassCastException follows.
        progressDialog.showAllowStateLoss(((ActionBarActivity) owner.activity).getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    protected TaskResult doInBackground(Integer... ints) {
        return payInBackground(ints);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        handleResult(result);
    }
}
