/*
 * Account management screen for the current logged-in account. onCreate resolves the callback from
 * an index in the launch intent into MpayApi.sAuthenticationCallbacks and reads the game id and
 * config. It closes with result 0 unless a valid, logged-in current account exists. Otherwise it
 * shows the username and a tool list built by buildToolItems and bound row by row through
 * ManagementToolItemBinder. The click listeners in this package read and use the activity's
 * package-private fields gameId, config, accountManager, callback and currentAccount.
 * onActivityResult turns the results of the bind flow (request 2) and of request 1 into this
 * screen's own result.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.R;
import com.netease.mpay.widget.SimpleListAdapter;

import java.util.ArrayList;

public class LoginManagementActivity extends ActivityDelegate {
    private TextView usernameView;
    /**
     * Set only on the valid-account path of onCreate. showTokenExpiredDialog depends on it being
     * set.
     */
    private Resources resources;
    String gameId;
    MpayConfig config;
    AccountStore accountManager;
    /**
     * Null when the intent carries no callback index. onCreate then closes at once, so the
     * listeners use it without null checks.
     */
    AuthenticationCallback callback;
    /**
     * Read by buildToolItems for loginType, and by LogoutClickListener for username, loginType and
     * userId.
     */
    AccountRecord currentAccount;

    public LoginManagementActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Notifies the callback, if any, before closing with the given code. It is used when the bind
     * flow returns result 1.
     */
    private void finishWithResult(int resultCode) {
        if(this.callback != null) {
            this.callback.onDialogFinish();
        }

        this.activity.setResult(resultCode);
        this.activity.finish();
    }

    /**
     * Builds a User from extras "0" to "3" (uid, display name, token, parent id), with the
     * constant 1 as its fourth argument, and reports it as a guest bind success. A null intent
     * does nothing, so the screen stays open.
     */
    private void handleBindResult(Intent data, int resultCode) {
        if(data != null) {
            String uid = data.getStringExtra("0");
            String cn = data.getStringExtra("1");
            String token = data.getStringExtra("2");
            String parentId = data.getStringExtra("3");
            if(this.callback != null) {
                this.callback.onGuestBindSuccess(new User(uid, cn, token, 1, parentId));
            }

            this.activity.setResult(resultCode);
            this.activity.finish();
        }
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        this.activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.activity.getIntent();
        // -1 marks a missing callback index. A null callback or a null game id then closes the
        // screen with result 0.
        long callbackIndex = intent.getLongExtra("0", -1L);
        if(callbackIndex == -1L) {
            this.callback = null;
        } else {
            this.callback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(callbackIndex);
        }

        this.gameId = intent.getStringExtra("1");
        if(this.callback != null && this.gameId != null) {
            // A missing config falls back to a default MpayConfig, so the later read of
            // mScreenOrientation has an object to read.
            this.config = (MpayConfig)intent.getSerializableExtra("2");
            if(this.config == null) {
                this.config = new MpayConfig();
            }

            this.accountManager = new AccountStore(this.activity);
            this.currentAccount = this.accountManager.getCurrentAccount();
            // Only a logged-in, valid account gets the UI. A logged-in but invalid account, no
            // account, or a logged-out account all finish with result 0.
            if(this.currentAccount != null && this.currentAccount.loggedIn) {
                if(!this.currentAccount.valid) {
                    this.activity.setResult(0);
                    this.activity.finish();
                } else {
                    this.resources = this.activity.getResources();
                    this.activity.setContentView(R.layout.netease_mpay__login_management);
                    this.usernameView = (TextView)this.activity.findViewById(R.id.netease_mpay__login_username);
                    this.usernameView.setText(this.currentAccount.username);
                    ListView toolItemList = (ListView)this.activity.findViewById(R.id.netease_mpay__login_tool_list);
                    GamePointsActivity.disableOverScroll(toolItemList);
                    ArrayList tools = this.buildToolItems();
                    this.setupToolList(toolItemList, tools);
                    this.activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new CancelClickListener(this));
                    // The requested orientation comes from the config, converted by
                    // ActivityFlagUtil.toScreenOrientation.
                    this.activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(this.config.mScreenOrientation));
                }
            } else {
                this.activity.setResult(0);
                this.activity.finish();
            }
        } else {
            this.activity.setResult(0);
            this.activity.finish();
        }

    }

    private void setupToolList(ListView itemList, ArrayList toolItems) {
        ManagementToolItemBinder binder = new ManagementToolItemBinder(this);
        // The adapter instance is not stored. It receives the ListView, the items, the row layout
        // and the binder at construction.
        new SimpleListAdapter(this.activity, itemList, toolItems, R.layout.netease_mpay__login_tool_item, binder);
    }

    /**
     * The forum item is always first. When the forum is off it is disabled and gets the grey icon,
     * but it still carries its listener. titleRes holds the title string resource and iconRes
     * the icon drawable.
     */
    private ArrayList buildToolItems() {
        LoginConfig loginConfig = this.accountManager.getLoginConfig();
        ArrayList tools = new ArrayList();
        boolean isForumEnabled = loginConfig.forumEnabled;
        ManagementToolItem forumItem = new ManagementToolItem(this);
        forumItem.titleRes = R.string.netease_mpay__login_tool_forum_title;
        forumItem.iconRes = isForumEnabled?R.drawable.netease_mpay__login_tool_icon_forum:R.drawable.netease_mpay__login_tool_icon_forum_disable;
        forumItem.enabled = isForumEnabled;
        forumItem.clickListener = new ForumClickListener(this, loginConfig);
        tools.add(forumItem);
        // Login type 2 is a guest account, which can be bound or logged out
        if(this.currentAccount.loginType == 2) {
            ManagementToolItem bindItem = new ManagementToolItem(this);
            bindItem.titleRes = R.string.netease_mpay__login_tool_bind_title;
            bindItem.iconRes = R.drawable.netease_mpay__login_tool_icon_bind;
            bindItem.clickListener = new BindClickListener(this);
            tools.add(bindItem);
            ManagementToolItem logoutItem = new ManagementToolItem(this);
            logoutItem.titleRes = R.string.netease_mpay__login_tool_exit_title;
            logoutItem.iconRes = R.drawable.netease_mpay__login_tool_icon_exit;
            logoutItem.clickListener = new LogoutClickListener(this);
            tools.add(logoutItem);
        } else {
            ManagementToolItem switchItem = new ManagementToolItem(this);
            switchItem.titleRes = R.string.netease_mpay__login_tool_switch_title;
            switchItem.iconRes = R.drawable.netease_mpay__login_tool_icon_exit;
            switchItem.clickListener = new SwitchAccountClickListener(this);
            tools.add(switchItem);
        }

        return tools;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 comes from BindClickListener. Result 1 notifies and finishes, 0 reports the
        // bound user, and 3 shows the token-expired dialog. Any other code leaves the screen open.
        if(requestCode == 2) {
            if(resultCode == 1) {
                this.finishWithResult(resultCode);
            } else if(resultCode == 0) {
                this.handleBindResult(data, resultCode);
            } else if(resultCode == 3) {
                this.showTokenExpiredDialog();
            }
        } else if(requestCode == 1) {
            // For request 1, the result code is forwarded unchanged as this screen's result.
            this.activity.setResult(resultCode);
            this.activity.finish();
        }

        // The base class handles every request, including ones that have already called finish().
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the token-expired message with a single re-login button handled by
     * ManagementLogoutDialogListener. It reads resources, which onCreate sets only on the
     * valid-account path.
     */
    private void showTokenExpiredDialog() {
        (new AlertHelper(this.activity)).showAlert(this.resources.getString(R.string.netease_mpay__login_login_failed_token_expired), "重新登录", new ManagementLogoutDialogListener(this));
    }

    /**
     * Posts FinishRunnable to close the activity 100 ms later, unless isFinished() already reports
     * true. The logout and switch listeners call it right after starting the authentication
     * screen.
     */
    final void scheduleFinish() {
        if(!this.isFinished()) {
            (new Handler()).postDelayed(new FinishRunnable(this), 100L);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The callback hears of the dismissal before the base class handles the back press, and
        // the base class's return value is passed on.
        if(this.callback != null) {
            this.callback.onDialogFinish();
        }

        return super.onBackPressed();
    }




}
