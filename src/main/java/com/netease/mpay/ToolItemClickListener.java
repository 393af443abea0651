/*
 * Opens the page behind a tile or panel, with actionType choosing the page mode, extras and
 * request code. Action 1 opens the rules (request 2), 2 the points page (9), 3 gift (3), 4 task
 * (4), 5 invite (5) and 6 game (7). GamePointsActivity.onActivityResult matches on those codes.
 * After launching, the tile's "new" flag is cleared if its badge was showing.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.BaseClickListener;
import com.netease.mpay.widget.R;

class ToolItemClickListener extends BaseClickListener {
    final GamePointsActivity activity;
    int actionType;
    boolean isNew = false;
    /**
     * Defaults isNew to false, so the points panels and the menu item never clear a flag.
     */
    public ToolItemClickListener(GamePointsActivity h, int action) {
        this(h, action, false);
    }
    public ToolItemClickListener(GamePointsActivity h, int action, boolean isNew) {
        activity = h;
        actionType = action;
        this.isNew = isNew;
    }
    /**
     * Puts the account id under "2", where buildExtras puts the rules URL instead; both put the
     * config under "3".
     */
    private Bundle buildExtrasWithAccount(String url, String title) {
        Bundle extras = new Bundle();
        extras.putString("0", url);
        extras.putString("1", title);
        extras.putString("2", activity.accountId);
        extras.putSerializable("3", activity.config);
        return extras;
    }
    private Bundle buildExtras(String url, String title, String ruleUrl) {
        Bundle extras = new Bundle();
        extras.putString("0", url);
        extras.putString("1", title);
        extras.putString("2", ruleUrl);
        extras.putSerializable("3", activity.config);
        return extras;
    }
    @Override
    protected void onViewClick(View v) {
        Intent intent = null;
        switch (actionType) {
            case 1:
                intent = MpayLoginActionBarActivity.getLaunchIntent(activity.activity, "0", null);
                // Guests and members get different rules URLs from the stored login config.
                intent.putExtras(buildExtras("4", activity.resources.getString(R.string.netease_mpay__login_points_title), activity.isGuest?activity.pointsInfo.guestPointsRuleUrl:activity.pointsInfo.pointsRuleUrl));
                activity.activity.startActivityForResult(intent, 2);
                break;
            case 2:
                intent = MpayLoginActionBarActivity.getLaunchIntent(activity.activity, "1", null);
                intent.putExtras(buildExtrasWithAccount("4", activity.resources.getString(R.string.netease_mpay__login_points_title)));
                activity.activity.startActivityForResult(intent, 9);
                break;
            case 3:
                intent = MpayLoginActionBarActivity.getLaunchIntent(activity.activity, "1", null);
                intent.putExtras(buildExtrasWithAccount("0", activity.resources.getString(R.string.netease_mpay__login_center_gift)));
                activity.activity.startActivityForResult(intent, 3);
                break;
            case 4:
                intent = MpayLoginActionBarActivity.getLaunchIntent(activity.activity, "1", null);
                intent.putExtras(buildExtrasWithAccount("1", activity.resources.getString(R.string.netease_mpay__login_center_task)));
                activity.activity.startActivityForResult(intent, 4);
                break;
            case 5:
                intent = MpayLoginActionBarActivity.getLaunchIntent(activity.activity, "1", null);
                intent.putExtras(buildExtrasWithAccount("2", activity.resources.getString(R.string.netease_mpay__login_invites_title)));
                activity.activity.startActivityForResult(intent, 5);
                break;
            case 6:
                intent = MpayLoginActionBarActivity.getLaunchIntent(activity.activity, "1", null);
                intent.putExtras(buildExtrasWithAccount("3", activity.resources.getString(R.string.netease_mpay__login_center_game)));
                activity.activity.startActivityForResult(intent, 7);
                break;
        }
        // Runs after the launch. For actions 1 and 2, or any unknown action (no intent, nothing
        // launched), clearNewFlag ignores the index.
        activity.clearNewFlag(actionType, isNew);
    }
}
