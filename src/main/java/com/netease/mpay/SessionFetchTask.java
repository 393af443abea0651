/*
 * Fetches the session page URL in the background and acts on the outcome on the main thread.
 * doInBackground reads the stored account and asks the login API for the URL. onPostExecute then
 * does one of three things: finishes with the retry result, shows a refresh/abort dialog, or
 * stores the URL in pendingUrl and posts LoadUrlRunnable.
 */
package com.netease.mpay;

import android.os.AsyncTask;
import android.os.Handler;

import com.netease.mpay.widget.R;

class SessionFetchTask extends AsyncTask<Integer, Integer, TaskResult> {

    String module;
    String query;
    final GamecenterWebViewClient owner;

    public SessionFetchTask(GamecenterWebViewClient owner, String module, String query) {
        this.owner = owner;
        this.module = module;
        this.query = query;
    }

    /**
     * Set in doInBackground when retrying cannot help, either because login data is missing or
     * because a LoginException reports itself fatal.
     */
    private boolean fatal = false;

    @Override
    protected TaskResult doInBackground(Integer... params) {
        TaskResult taskResult;
        try {
            AccountStore store = new AccountStore(owner.owner.activity);
            AccountInfo info = store.getAccountInfo();
            AccountRecord record = store.getCurrentAccount();
            // Missing account info, a missing current account or a missing token leaves nothing to
            // log in with, so this counts as fatal.
            if (info == null || record == null || record.token == null) {
                fatal = true;
                taskResult = new TaskResult().withError(owner.owner.resources.getString(R.string.netease_mpay__login_points_failed_no_login_info));
            } else {
                // A null module means the default, which is the activity's moduleCode mapped
                // through toModuleName; for example, "0" becomes "mall".
                String pointsData = owner.owner.loginHelper.getSessionUrl(record.userId, info.id, record.token, null == module ?  owner.toModuleName(owner.owner.moduleCode) : module, query);
                taskResult = new TaskResult().withData(pointsData);
            }
        } catch (LoginException e) {
            if (e.isFatal()) {
                fatal = true;
            }
            taskResult = new TaskResult().withError(e.getErrorMessage());
        }
        return taskResult;
    }

    @Override
    protected void onPostExecute(TaskResult taskResult) {
        super.onPostExecute(taskResult);
        // The activity may have closed while the request ran, so nothing is done in that case.
        if (owner.owner.isFinished()) {
            return;
        }
        // A fatal failure finishes with result 3; a non-fatal one offers a refresh that reruns the
        // task.
        if (!taskResult.success && fatal) {
            owner.owner.finishAsRetry();
        } else if (!taskResult.success && !fatal) {
            owner.owner.dialogHelper.showConfirm(taskResult.errorMessage,
                    owner.owner.resources.getString(R.string.netease_mpay__login_points_failed_get_session_act_refresh),
                    new RetryClickListener(this),
                    owner.owner.resources.getString(R.string.netease_mpay__login_points_failed_get_session_act_abort),
                    new SessionCancelClickListener(this), false);
        } else {
            owner.owner.pendingUrl = (String) taskResult.data;
            // Posts to a Handler created here on the main thread, so the URL loads 33 ms later
            // instead of inside this callback.
            new Handler().postDelayed(new LoadUrlRunnable(this), 33);
        }
    }

}
