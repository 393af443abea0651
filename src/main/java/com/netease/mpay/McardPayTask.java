/*
 * Runs one card payment as an AsyncTask. onPreExecute shows a progress dialog on the UI thread,
 * doInBackground calls pay off the UI thread, and onPostExecute hands the result to onPayDone back
 * on the UI thread. pay calls payByMcard with the delegate's session, token and order data, and
 * saves the card only when that call does not throw; a LoginException becomes an error result.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

class McardPayTask extends AsyncTask<Integer, Void, TaskResult> {

    ProgressDialogFragment progressDialog;
    final String denomination;
    final String cardNum1;
    final String cardNum2;
    final McardPayDelegate payActivity;
    /**
     * Set only in the LoginException path, when the exception asks to be shown; onPayDone reads it
     * later.
     */
    private Boolean showErrorOnFail = false;


    McardPayTask(McardPayDelegate payActivity, String denomination, String cardNum1, String cardNum2) {
        this.payActivity = payActivity;
        this.denomination = denomination;
        this.cardNum1 = cardNum1;
        this.cardNum2 = cardNum2;
    }


    protected TaskResult pay(Integer... orderId) {
        TaskResult result;
        try {
            payActivity.payApi.payByMcard(payActivity.sessionId, payActivity.accessToken, payActivity.order.id, denomination, cardNum1, cardNum2, payActivity.orderId);

            SavedCard saved = new SavedCard();
            saved.denomination = denomination;
            saved.cardNum1 = cardNum1;
            saved.cardNum2 = cardNum2;

            // The card is saved only after payByMcard returns without throwing, so a failed
            // payment leaves any earlier saved card in place.
            payActivity.cardStore.saveCard(saved);

            result = new TaskResult().withData(null);
        } catch (LoginException e) {
            if (e.shouldShow()) {
                showErrorOnFail = true;
            }
            result = new TaskResult().withError(e.getErrorMessage());
        }
        return result;
    }

    protected void onPayDone(TaskResult result) {
        super.onPostExecute(result);

        // If the activity is finishing, the progress dialog is left as it is and nothing else
        // happens.
        if (payActivity.activity.isFinishing()) {
            return;
        }

        progressDialog.dismissAllowingStateLoss();

        if (payActivity.isFinished()) {
            return;
        }

        // Only a failure whose exception asked to be shown keeps the screen open with an error
        // dialog; success and every other failure call finishWithResult, which sets result code 5.
        if (!result.success && showErrorOnFail) {
            payActivity.errorDialog.showError(result.errorMessage);
        } else {
            payActivity.finishWithResult();
        }
    }

    @Override
    protected TaskResult doInBackground(Integer... params) {
        return pay(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        onPayDone(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, payActivity.resources.getString(R.string.netease_mpay__mcard_pay_in_progress), null, false);
        progressDialog.showAllowStateLoss(((ActionBarActivity) payActivity.activity).getSupportFragmentManager(), "progress_dialog");
    }
}
