/*
 * Drives the game points screen, a grid of tool tiles plus a points panel for the logged-in
 * account. onCreate reads the callback id, account id, config and guest flag from the launching
 * intent, and finishes with result 0 when the callback, account id or a valid logged-in account is
 * missing. initViews then builds the tiles from the saved login config and user flags. It shows
 * the points score, either from the cached fields or by running LoadPointsLevelTask. Tile clicks
 * launch pages whose request codes come back through onActivityResult. Every exit through
 * finishWithResult or back clears the points "new" flag first.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.ItemViewBinder;
import com.netease.mpay.widget.R;
import com.netease.mpay.widget.SimpleListAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class GamePointsActivity extends ActivityDelegate {
    /**
     * Set from intent extra "1". It selects the guest layouts, drops the task and invite tiles,
     * adds a bind tile, and makes the points panel open the rules page.
     */
    boolean isGuest;
    AccountRecord userInfo;
    Resources resources;
    LoginConfig pointsInfo;
    /**
     * pointsScore and vipLevelIconUrl are filled by LoadPointsLevelTask; once both are set,
     * initViews shows them again without another network call.
     */
    String pointsScore;
    String vipLevelIconUrl;
    /**
     * Written by buildToolItems and read by ToolItemBinder to hide bottom dividers on the last
     * grid row.
     */
    int lastRowStartIndex;
    private AdapterView toolList;
    MpayConfig config;
    String accountId;
    AccountStore accountStore;
    /**
     * Looked up in MpayApi.sAuthenticationCallbacks by the id in extra "9"; onCreate finishes the
     * screen when it is null.
     */
    AuthenticationCallback authCallback;

    public GamePointsActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Indices 3 to 6 match the gift, task, invite and game action types given to
     * ToolItemClickListener, and any other index is ignored. Nothing is written unless the tile
     * was showing its badge when clicked. The whole flags object is read, one field is cleared,
     * and the object is saved back.
     */
    void clearNewFlag(int index, boolean originalVisible) {
        if (originalVisible) {
            switch (index) {
                case 3:
                case 4:
                case 5:
                case 6:
                    UserFlags userFlags = accountStore.getUserFlags();
                    switch (index) {
                        case 3:
                            userFlags.giftNew = false;
                            break;
                        case 4:
                            userFlags.taskNew = false;
                            break;
                        case 5:
                            userFlags.inviteNew = false;
                            break;
                        case 6:
                            userFlags.gameNew = false;
                            break;
                    }
                    accountStore.saveUserFlags(userFlags);
                    break;
            }
        }
    }

    /**
     * Builds a User from result extras "0" to "3" of the bind login, with 1 as the fourth
     * argument. The callback is told before the screen finishes. A null data intent leaves the
     * screen open.
     */
    private void finishWithGuestBind(Intent data, int resultCode) {
        if (data != null) {
            String uid = data.getStringExtra("0");
            String un = data.getStringExtra("1");
            String t = data.getStringExtra("2");
            String belongto = data.getStringExtra("3");

            User u = new User(uid, un, t, 1, belongto);
            if (authCallback != null) {
                authCallback.onGuestBindSuccess(u);
            }

            // onActivityResult only calls this with a resultCode of 0, so the screen finishes with
            // result 0.
            GamePointsActivity.this.finishWithResult(resultCode);
        }
    }

    /**
     * Both calls go through reflection, and any exception is swallowed, so on a platform without
     * these methods the view keeps its default scrolling. The first block applies only to
     * AbsListView; the second sets View.OVER_SCROLL_NEVER on any view.
     */
    public static void disableOverScroll(View v) {
        if (v instanceof AbsListView) {
            try {
                AbsListView lv = (AbsListView) v;
                Class clz = AbsListView.class;
                Method setEnableExcessScroll = clz.getMethod("setEnableExcessScroll", boolean.class);
                if (setEnableExcessScroll != null) {
                    setEnableExcessScroll.invoke(lv, false);
                }
            } catch (Exception e) {
            }
        }
        try {
            Class clazz = View.class;
            Field fld = clazz.getField("OVER_SCROLL_NEVER");
            int OVER_SCROLL_NEVER = fld.getInt(null);
            Method setOverScrrollMode = View.class.getMethod("setOverScrollMode", int.class);
            if (setOverScrrollMode != null) {
                setOverScrrollMode.invoke(v, OVER_SCROLL_NEVER);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches between the no-point panel and the point panel. The message resource is applied
     * only when points are hidden, which is why callers pass -1 when showing points.
     */
    void showPointsState(boolean showPoints, int indexOfMessage) {
        View v = activity.findViewById(R.id.netease_mpay__login_center_no_point);
        v.setVisibility(showPoints ? View.GONE : View.VISIBLE);
        v = activity.findViewById(R.id.netease_mpay__login_center_point);
        v.setVisibility(showPoints ? View.VISIBLE : View.GONE);
        if (!showPoints) {
            TextView tv = (TextView) activity.findViewById(R.id.netease_mpay__login_center_no_point_text);
            tv.setText(indexOfMessage);
        }
    }

    /**
     * Needs userInfo, pointsInfo and accountStore already set. It runs after each setContentView,
     * because a new content view replaces every view it wires.
     */
    private void initViews() {
        TextView tv;

        tv = (TextView)activity.findViewById(R.id.netease_mpay__login_center_username);
        tv.setText(userInfo.username);

        toolList = (AdapterView) activity.findViewById(R.id.netease_mpay__login_center_list);
        disableOverScroll(toolList);

        ArrayList<ToolItem> items = buildToolItems();
        setupToolList(toolList, items);

        // A guest's no-point panel opens the points rules (action 1); members get the points page
        // (action 2) only when points are available.
        if (isGuest) {
            activity.findViewById(R.id.netease_mpay__login_center_no_point).setOnClickListener(new ToolItemClickListener(GamePointsActivity.this, 1));
        } else {
            if (!pointsInfo.pointsAvailable) {
                showPointsState(false, R.string.netease_mpay__login_points_maintain);
            } else {
                activity.findViewById(R.id.netease_mpay__login_center_point).setOnClickListener(new ToolItemClickListener(GamePointsActivity.this, 2));
                // Both cached values are needed to skip the fetch; otherwise the loading message
                // shows until LoadPointsLevelTask replaces it.
                if (pointsScore != null && vipLevelIconUrl != null) {
                    showPointsScore(pointsScore, vipLevelIconUrl);
                } else {
                    showPointsState(false, R.string.netease_mpay__login_points_get_level);

                    LoadPointsLevelTask task = new LoadPointsLevelTask(GamePointsActivity.this);
                    task.execute();
                }
            }
        }
    }

    /**
     * Reads the pointsScore and vipLevelIconUrl fields rather than its parameters, so callers must
     * set the fields first, as LoadPointsLevelTask does.
     */
    void showPointsScore(String pointsScore, String vipLevelUrl) {
        TextView scoreView = (TextView) activity.findViewById(R.id.netease_mpay__login_points_score);
        TextView scoreErrView = (TextView) activity.findViewById(R.id.netease_mpay__login_points_score_error);
        try {
            // Integer.valueOf only checks whether the text is numeric. "1200" goes to the score
            // view, while any other text goes to the error view. A null score also throws
            // NumberFormatException and takes the error branch.
            Integer.valueOf(this.pointsScore);
            scoreView.setVisibility(View.VISIBLE);
            scoreErrView.setVisibility(View.GONE);
            scoreView.setText(this.pointsScore);
        } catch (NumberFormatException e) {
            scoreView.setVisibility(View.GONE);
            scoreErrView.setVisibility(View.VISIBLE);
            scoreErrView.setText(this.pointsScore);
        }
        // The level icon is fetched and decoded off the main thread by ImageLoadTask.
        if (this.vipLevelIconUrl != null) {
            ImageView ivLevelUrl = (ImageView) activity.findViewById(R.id.netease_mpay__login_points_vip_level_icon);
            ImageLoadTask task = new ImageLoadTask(GamePointsActivity.this, this.vipLevelIconUrl, ivLevelUrl);
            task.execute();
        }
    }

    /**
     * Tile order is gift, then task and invite for members only, then game, then bind for guests
     * only. That gives a guest 3 tiles and a member 4. Each badge reflects the saved flags at
     * build time, and the same value is captured by the click listener.
     */
    private ArrayList<ToolItem> buildToolItems() {
        ToolItem item;

        UserFlags userFlags = accountStore.getUserFlags();

        ArrayList<ToolItem> items = new ArrayList<ToolItem>();

        item = new ToolItem(GamePointsActivity.this);
        item.titleRes = R.string.netease_mpay__login_center_gift;
        item.iconRes = R.drawable.netease_mpay__login_center_gift;
        item.enabled = pointsInfo.giftEnabled;
        item.showNewBadge = userFlags.giftNew;
        item.clickListener = new ToolItemClickListener(GamePointsActivity.this, 3, item.showNewBadge);
        items.add(item);

        if (!isGuest) {
            item = new ToolItem(GamePointsActivity.this);
            item.titleRes = R.string.netease_mpay__login_center_task;
            item.iconRes = R.drawable.netease_mpay__login_center_task;
            item.enabled = pointsInfo.taskEnabled;
            item.showNewBadge = userFlags.taskNew;
            item.clickListener = new ToolItemClickListener(GamePointsActivity.this, 4, item.showNewBadge);
            items.add(item);

            item = new ToolItem(GamePointsActivity.this);
            item.titleRes = R.string.netease_mpay__login_center_invite;
            item.iconRes = R.drawable.netease_mpay__login_center_invite;
            item.enabled = pointsInfo.inviteEnabled;
            item.showNewBadge = userFlags.inviteNew;
            item.clickListener = new ToolItemClickListener(GamePointsActivity.this, 5, item.showNewBadge);
            items.add(item);
        }

        item = new ToolItem(GamePointsActivity.this);
        item.titleRes = R.string.netease_mpay__login_center_game;
        item.iconRes = R.drawable.netease_mpay__login_center_game;
        item.enabled = pointsInfo.gameEnabled;
        item.showNewBadge = userFlags.gameNew;
        item.clickListener = new ToolItemClickListener(GamePointsActivity.this, 6, item.showNewBadge);
        items.add(item);

        if (isGuest) {
            item = new ToolItem(GamePointsActivity.this);
            item.titleRes = R.string.netease_mpay__login_center_bind;
            item.iconRes = R.drawable.netease_mpay__login_center_bind;
            // The bind tile keeps the default enabled state and never shows a badge, and its
            // listener is not a ToolItemClickListener, so no flag is cleared.
            item.clickListener = new BindAccountClickListener(GamePointsActivity.this);
            items.add(item);
        }

        // index of the first item in the last row of the three-column grid
        int cols = 3;
        // With 4 tiles, rem is 4 % 3 = 1, so the last row starts at index 3. With 3 tiles, rem is
        // 0, which is replaced by 3, so the start is 0 and a full row still counts as the last.
        int itemCount = items.size();
        int rem = itemCount % cols;
        rem = rem != 0 ? rem : cols;
        lastRowStartIndex = itemCount - rem;

        return items;
    }

    /**
     * Guests and members use different tile layouts; ToolItemBinder fills whichever is chosen.
     */
    private void setupToolList(AdapterView list, ArrayList<ToolItem> items) {
        ItemViewBinder binder = new ToolItemBinder(this);

        SimpleListAdapter adapter = new SimpleListAdapter(activity, list, items,
                isGuest ? R.layout.netease_mpay__login_center_tool_item_guest : R.layout.netease_mpay__login_center_tool_item, binder);
    }
    /**
     * Writes only when the flag is actually set, so repeated exits do not re-save the flags.
     */
    private void clearPointsNewFlag() {
        UserFlags userFlags = accountStore.getUserFlags();
        if (userFlags.pointsNew) {
            userFlags.pointsNew = false;
            accountStore.saveUserFlags(userFlags);
        }
    }

    /**
     * Request 1 is the bind login; 3, 4, 5 and 7 are the gift, task, invite and game pages; 9 is
     * the points page. Request 2, the rules page, only reaches the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                finishWithResult(resultCode);
                break;
            case 1:
                if (resultCode == 0) {
                    finishWithGuestBind(data, resultCode);
                } else if (resultCode == 3) {
                    showTokenExpiredDialog();
                }
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                // Rebuilding after a page returns refreshes the enabled states and badges from the
                // stored config and flags; a result of 3 then closes the screen with 3.
                ArrayList<ToolItem> items = buildToolItems();
                setupToolList(toolList, items);

                if (resultCode == 3) {
                    finishWithResult(3);
                }
                break;
            case 9:
                if (resultCode == 3) {
                    finishWithResult(3);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The content view is set again because a configuration change swaps layouts. initViews then
     * reuses the cached score if one was loaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        activity.setContentView(isGuest ? R.layout.netease_mpay__login_game_points_guest : R.layout.netease_mpay__login_game_points);
        initViews();
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_AppTheme);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.netease_mpay__user_center_menu, menu);
        return true;
    }

    /**
     * The rules menu item reuses action 1 by calling onClick with no view; since isNew is false,
     * no flag is cleared.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitWithoutResult();
            return true;
        } else if (item.getItemId() == R.id.netease_mpay__points_rule) {
            ToolItemClickListener listener = new ToolItemClickListener(this, 1);
            listener.onClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes without setting a result code, but still clears the points flag through
     * finishWithResult.
     */
    final void exitWithoutResult() {
        finishWithResult(null);
    }

    /**
     * The order matters: the callback and account id are checked before any view is built, and a
     * missing one ends the screen with result 0 before setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = activity.getResources();

        super.setTitle(resources.getString(R.string.netease_mpay__login_points_title));

        accountStore = new AccountStore(activity);

        final Intent intent = activity.getIntent();

        // -1 is the default when the intent has no extra "9", meaning no callback was registered.
        long callbackId = intent.getLongExtra("9", -1);
        if (callbackId == -1) {
            authCallback = null;
        } else {
            authCallback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(callbackId);
        }
        accountId = intent.getStringExtra("0");
        if (authCallback == null || accountId == null) {
            finishWithResult(0);
            return;
        }

        // Config from extra "8" may be null; the orientation is only forced when it is present.
        config = (MpayConfig) intent.getSerializableExtra("8");
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }

        accountStore = new AccountStore(activity);
        userInfo = accountStore.getCurrentAccount();
        // A missing, invalid or logged-out account finishes with 0, and the views are never built.
        if (userInfo == null || !userInfo.valid || !userInfo.loggedIn) {
            finishWithResult(0);
        } else {
            pointsInfo = accountStore.getLoginConfig();
            isGuest = intent.getBooleanExtra("1", false);
            activity.setContentView(isGuest ? R.layout.netease_mpay__login_game_points_guest : R.layout.netease_mpay__login_game_points);
            initViews();
        }
    }
    /**
     * Clearing the points flag first means every exit through here marks points as seen. A null
     * resultCode skips setResult.
     */
    private void finishWithResult(Integer resultCode) {
        clearPointsNewFlag();
        if (resultCode != null) {
            activity.setResult(resultCode);
        }
        activity.finish();
    }
    /**
     * Back presses bypass finishWithResult, so the flag is cleared here too.
     */
    @Override
    public boolean onBackPressed() {
        clearPointsNewFlag();
        return super.onBackPressed();
    }

    /**
     * The button label "重新登录" means "log in again". Its LogoutDialogListener drops the token and
     * restarts authentication.
     */
    final void showTokenExpiredDialog() {
        AlertHelper alerter = new AlertHelper(activity);
        alerter.showAlert(resources.getString(R.string.netease_mpay__login_login_failed_token_expired), "重新登录", new LogoutDialogListener(GamePointsActivity.this));
    }
}
