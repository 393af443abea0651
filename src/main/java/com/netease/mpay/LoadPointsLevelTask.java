/*
 * Fetches the user's points level through LoginApi on a background thread, using the current
 * account's id, token, username and login type. It then updates GamePointsActivity on the main
 * thread. An expired token shows the re-login dialog, and any other failure shows the error plus a
 * no-level message. On success, the score and icon URL are cached on the activity and then
 * displayed.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.R;

class LoadPointsLevelTask extends AsyncTask<Integer, String, TaskResult> {
    final GamePointsActivity owner;
    /**
     * Set by loadLevel on the background thread and read by applyResult, so the two kinds of
     * failure can be told apart.
     */
    boolean tokenExpired = false;
    LoadPointsLevelTask(GamePointsActivity g) {
        owner = g;
    }
    protected TaskResult loadLevel(Integer... params) {
        LevelInfo pl = null;
        try {
            AccountInfo ai = owner.accountStore.getAccountInfo();
            LoginApi loginApi = new LoginApi(owner.activity, owner.accountId);
            // A LoginException becomes a failed TaskResult carrying its message; any other
            // exception type is not caught here.
            pl = loginApi.getLevelInfo(owner.userInfo.userId, ai.id, owner.userInfo.token, owner.userInfo.username, owner.userInfo.loginType);
        } catch(LoginException e) {
            if (e.isTokenExpired()) {
                tokenExpired = true;
            }
            return new TaskResult().withError(e.getErrorMessage());
        }
        TaskResult tr = new TaskResult();
        return tr.withData(pl);
    }
    protected void applyResult(TaskResult result) {
        super.onPostExecute(result);
        if (owner.activity.isFinishing()) {
            return;
        }
        if (!result.success && tokenExpired) {
            owner.showTokenExpiredDialog();
        } else if (!result.success) {
            AlertHelper alertHelper = new AlertHelper(owner.activity);
            alertHelper.showError(result.errorMessage);
            owner.showPointsState(false, R.string.netease_mpay__login_points_no_level);
        } else {
            // The fields are assigned before showPointsScore because that method reads the fields,
            // not its arguments.
            owner.showPointsState(true, -1);
            owner.pointsScore = ((LevelInfo) result.data).score;
            owner.vipLevelIconUrl = ((LevelInfo) result.data).vipIconUrl;
            owner.showPointsScore(((LevelInfo) result.data).score, ((LevelInfo) result.data).vipIconUrl);
        }
    }
    @Override
    protected TaskResult doInBackground(Integer... params) {
        return loadLevel(params);
    }
    @Override
    protected void onPostExecute(TaskResult result) {
        applyResult(result);
    }
}
