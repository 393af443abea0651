/*
 * Drives the saved-accounts login screen. onCreate resolves the caller's AuthenticationCallback
 * from MpayApi.sAuthenticationCallbacks using the id in extra "0", reads the app id and config,
 * loads device info and login config from AccountStore, and inflates the layout. onResume then
 * calls showLoginPage, which shows either the kept-accounts panel or the empty-state form. The
 * small listener and callback classes in this package hold this delegate and read or write its
 * package-private fields directly. Child login activities launched with request codes 1 and 3
 * report back through onActivityResult, which forwards success or cancel to the callback and
 * finishes.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.widget.FailReasonView;
import com.netease.mpay.widget.R;
import com.netease.mpay.widget.SimpleListAdapter;
import com.netease.mpay.widget.ToastWindow;

public class LoginDelegate extends ActivityDelegate {

    /**
     * Result code treated as success from child activities; onCreate also sets it when it exits
     * early.
     */
    static final int RESULT_LOGIN = 0;

    /**
     * Result code set on back press; a child returning it makes this activity report
     * onDialogFinish and finish.
     */
    static final int RESULT_CANCEL = 1;

    MpayConfig mConfig;

    String mAppId;

    AuthenticationCallback mAuthCallback;

    /**
     * Taken from intent extra "0", -1 when absent; forwarded to the direct-login activity so it
     * can look up the same callback.
     */
    private long mCallbackId;

    AccountStore mAccountStore;

    /**
     * Device-level info from AccountStore; its id and key feed TokenLoginTask and RemoveLoginTask,
     * and its id becomes each User's first field.
     */
    AccountInfo mUserInfo;

    /**
     * The account currently shown on the panel; it is set only through selectUser and read by the
     * login button and its callback.
     */
    AccountRecord mChosenUser;

    /**
     * Reloaded from the store on every showLoginPage; DeleteUserClickListener edits its accounts
     * list in memory.
     */
    LoginInfoList mLoginInfoList;

    /**
     * Null until the first showUserListPopup; dismissed on item click, delete or configuration
     * change.
     */
    PopupWindow mUserListPopup;

    LoginConfig mLoginConfig;

    private LinearLayout mKeptLoginsLayout;
    private LinearLayout mEmptyLoginsLayout;
    private ImageView mTypeLogoView;
    private ImageView mChosenTypeLogoView;
    private TextView mChosenUsernameView;
    private ListView mUserListView;
    private LinearLayout mPopupAnchor;

    /**
     * Rebuilt on each page render and bound to the fail-reason view of whichever panel is visible;
     * null before the first render.
     */
    FailReasonView mToastHelper;

    public LoginDelegate(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Linear scan requiring both an equal username and the same loginType; returns null when
     * nothing matches, which selectUser treats as "pick the first account".
     */
    AccountRecord findUser(String username, int type) {
        for (AccountRecord user : mLoginInfoList.accounts) {
            if (user.username.equals(username) && user.loginType == type) {
                return user;
            }
        }
        return null;
    }

    /**
     * Does nothing while the activity is finishing. Type 2 gets the guest icon and type 3 the
     * Weibo icon; every other type, for example 1, gets the URS icon. The text is the formatted
     * name followed by the welcome-back string.
     */
    public static void showWelcomeToast(Activity activity, String name, int type) {
        if (!activity.isFinishing()) {
            Resources resources = activity.getResources();
            String content = UrsFormatValidator.formatName(name, type) + resources.getString(R.string.netease_mpay__login_login_success_welcome_back);
            Drawable drawable ;
            if(type == 2){
                drawable = resources.getDrawable(R.drawable.netease_mpay__login_guest_icon);
            } else if(type == 3){
                drawable = resources.getDrawable(R.drawable.netease_mpay__login_weibo_icon);
            } else{
                drawable = resources.getDrawable(R.drawable.netease_mpay__login_urs_icon);
            }
            ToastWindow toastWindow = new ToastWindow(activity);
            toastWindow.setContent(new ToastContent(activity, drawable, content));
            toastWindow.show();
        }
    }

    void startAuthFlow(LoginResultCallback loginResultCallback) {
        // Outcomes reach the given LoginResultCallback; the true and 2 arguments are fixed for
        // every caller here.
        new LoginManager(activity, mAppId, mConfig, mAuthCallback, loginResultCallback, true, 2).start();
    }

    /**
     * Bundle keys are "0" app id, "3" config and, only when urs is non-null, "1" and "2" from it;
     * request code 1 routes the result to onActivityResult.
     */
    void launchUrsLogin(KeyValuePair urs) {
        Bundle param = new Bundle();
        param.putString("0", mAppId);
        param.putSerializable("3", mConfig);
        if (urs != null) {
            param.putString("1", urs.key);
            param.putString("2", urs.value);
        }

        Intent i = MpayLoginActivity.getLaunchIntent(activity, "ursLogin", param);
        activity.startActivityForResult(i, 1);
    }

    /**
     * Null selects accounts.get(0), so the list must be non-empty or get throws. Types 1 to 3 set
     * both logos; any other type keeps the previous logos but still shows the username.
     */
    void selectUser(AccountRecord user){
        if (user == null) {
            mChosenUser = mLoginInfoList.accounts.get(0);
        } else {
            mChosenUser = user;
        }
        if (mChosenUser.loginType == 1) {
            mTypeLogoView.setImageResource(R.drawable.netease_mpay__login_logo);
            mChosenTypeLogoView.setImageResource(R.drawable.netease_mpay__login_urs_editable_icon);
        } else if (mChosenUser.loginType == 2) {
            mTypeLogoView.setImageResource(R.drawable.netease_mpay__login_guest_logo);
            mChosenTypeLogoView.setImageResource(R.drawable.netease_mpay__login_guest_editable_icon);
        } else if (mChosenUser.loginType == 3) {
            mTypeLogoView.setImageResource(R.drawable.netease_mpay__login_weibo_logo);
            mChosenTypeLogoView.setImageResource(R.drawable.netease_mpay__login_weibo_editable_icon);
        }
        mChosenUsernameView.setText(mChosenUser.username);
    }

    /**
     * A true disable makes the URS channel visible and hides its blank spacer; false does the
     * reverse. ResetListener is attached only on the transition to visible.
     */
    private void updateUrsChannel(boolean disable) {
        LinearLayout ursChannel = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_urs_channel);
        activity.findViewById(R.id.netease_mpay__login_netease_channel_blank).setVisibility(disable ? View.GONE: View.VISIBLE);
        if (disable && ursChannel.getVisibility() != View.VISIBLE) {
            ursChannel.setVisibility(View.VISIBLE);
            ursChannel.setOnClickListener(new ResetListener(this));
        } else if (!disable && ursChannel.getVisibility() == View.VISIBLE) {
            ursChannel.setVisibility(View.GONE);
        }
    }

    /**
     * Launches the action-bar login activity with app id, config and a true flag; request code 3
     * brings its result to onActivityResult.
     */
    void launchOtherLogin(String name) {
        Bundle param = new Bundle();
        param.putString("0", mAppId);
        param.putSerializable("1", mConfig);
        param.putBoolean("2", true);
        Intent i = MpayLoginActionBarActivity.getLaunchIntent(activity, "2", param);
        activity.startActivityForResult(i, 3);
    }

    /**
     * Same show/hide pattern as updateUrsChannel: true shows the guest channel with a new
     * GuestChannelClickListener and hides the spacer.
     */
    void updateGuestChannel(boolean disable) {
        LinearLayout guestChannel = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_guest_channel);
        activity.findViewById(R.id.netease_mpay__login_guest_channel_blank).setVisibility(disable ? View.GONE : View.VISIBLE);
        if (disable && guestChannel.getVisibility() != View.VISIBLE) {
            guestChannel.setVisibility(View.VISIBLE);
            guestChannel.setOnClickListener(new GuestChannelClickListener(this));
        } else if (!disable && guestChannel.getVisibility() == View.VISIBLE) {
            guestChannel.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern again; when shown, the Weibo channel gets a SubmitListener.
     */
    private void updateWeiboChannel(boolean disable) {
        LinearLayout weiboChannel = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_weibo_channel);
        activity.findViewById(R.id.netease_mpay__login_weibo_channel_blank).setVisibility(disable ? View.GONE: View.VISIBLE);
        if (disable && weiboChannel.getVisibility() != View.VISIBLE) {
            weiboChannel.setVisibility(View.VISIBLE);
            weiboChannel.setOnClickListener(new SubmitListener(this));
        } else if (!disable && weiboChannel.getVisibility() == View.VISIBLE) {
            weiboChannel.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView; mPopupAnchor is bound later in showKeptLogins instead.
     */
    private void bindViews() {
        mEmptyLoginsLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_empty_logins);
        mKeptLoginsLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_kept_logins);
        mTypeLogoView = (ImageView) activity.findViewById(R.id.netease_mpay__login_type_logo);
        mChosenTypeLogoView = (ImageView) activity.findViewById(R.id.netease_mpay__login_chosen_type_logo);
        mChosenUsernameView = (TextView) activity.findViewById(R.id.netease_mpay__login_chosen_username);
        mUserListView = (ListView) activity.findViewById(R.id.netease_mpay__login_list);
    }

    /**
     * Runs on every resume, so returning from a child activity or deleting an account re-reads the
     * store. The cancel listener is attached on both paths.
     */
    final void showLoginPage() {
        if (isFinished()) {
            return;
        }

        mLoginInfoList = mAccountStore.getAccountList();
        if (mLoginInfoList == null || mLoginInfoList.accounts.size() < 1) {
            loginDirectOrShowForm();
        } else {
            showKeptLogins();
        }

        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new CancelLoginClickListener(this));
    }

    /**
     * When only the URS login is on (guest and Weibo off), this hands off to the direct-login
     * activity and passes the callback id so that activity can reach the same callback. Otherwise
     * it shows the in-place form.
     */
    final void loginDirectOrShowForm() {

        if (ActivityFlagUtil.canShowAllButtons(mConfig.mLoginOptions, mLoginConfig)) {
            //跳转到登陆页面
            Bundle param = new Bundle();
            param.putString("0", mAppId);
            // Passes the callback id so the next activity can find the same AuthenticationCallback
            // in the shared map.
            param.putLong("1", mCallbackId);
            param.putSerializable("2", mConfig);
            Intent i = MpayLoginActivity.getLaunchIntent(activity, "urs_direct_login", param);
            activity.startActivity(i);

            if (!isFinished()) {
                // Finishing is deferred 100 ms through a Handler on the calling thread's looper,
                // and is not posted if the activity is already finishing.
                new Handler().postDelayed(new FinishActivityRunnable(this), 100);
            }
        } else {
            // Empty-state path: the kept-logins panel is hidden and the fail-reason helper is
            // bound to this panel's own views.
            mEmptyLoginsLayout.setVisibility(View.VISIBLE);
            mKeptLoginsLayout.setVisibility(View.GONE);

            mToastHelper = new FailReasonView((TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason),
                    activity.findViewById(R.id.netease_mpay__login_logo));

            activity.findViewById(R.id.netease_mpay__login_urs_login).setOnClickListener(new UrsLoginClickListener(this));
            // The guest button is shown only when canShowCloseButton returns false; it is never
            // hidden here.
            if (!ActivityFlagUtil.canShowCloseButton(mConfig.mLoginOptions, mLoginConfig)) {
                Button guestLogin = (Button) activity.findViewById(R.id.netease_mpay__login_guest_login);
                guestLogin.setVisibility(View.VISIBLE);
                guestLogin.setOnClickListener(new GuestLoginClickListener(this));
            }
            // When canShowBackButton returns false, the URS and guest channels are hidden and the
            // Weibo channel is shown; the "other channels" row below becomes visible under the
            // same condition.
            if (!ActivityFlagUtil.canShowBackButton(mConfig.mLoginOptions, mLoginConfig)) {
                updateUrsChannel(false);
                updateGuestChannel(false);
                updateWeiboChannel(true);
            }
            boolean hasOther = !ActivityFlagUtil.canShowBackButton(mConfig.mLoginOptions, mLoginConfig).booleanValue();
            activity.findViewById(R.id.netease_mpay__login_login_other_channels).setVisibility(hasOther ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Kept-accounts path. It shows this panel, binds the fail-reason helper to its views, sets the
     * channel entries, wires the dropdown anchor, preselects the last-used account and attaches
     * the login button.
     */
    private void showKeptLogins() {
        mEmptyLoginsLayout.setVisibility(View.GONE);
        mKeptLoginsLayout.setVisibility(View.VISIBLE);

        mToastHelper = new FailReasonView((TextView) activity.findViewById(R.id.netease_mpay__login_channel_fail_reason),
                activity.findViewById(R.id.netease_mpay__login_channel_logo));

        // ResetListener is set here unconditionally, and updateUrsChannel also sets one if the
        // channel was not already visible.
        activity.findViewById(R.id.netease_mpay__login_urs_channel).setOnClickListener(new ResetListener(this));
        updateUrsChannel(true);

        if (ActivityFlagUtil.canShowCloseButton(mConfig.mLoginOptions, mLoginConfig)) {
            updateGuestChannel(false);
        } else {
            // The guest channel appears only when the store has no type-2 accounts; for example,
            // one stored guest gives a size of 1, passes false, and hides the entry.
            updateGuestChannel(mAccountStore.getAccounts(2).size() <= 0);
        }

        // The Weibo channel is hidden when canShowBackButton returns true and shown otherwise.
        if (ActivityFlagUtil.canShowBackButton(mConfig.mLoginOptions, mLoginConfig)) {
            updateWeiboChannel(false);
        } else {
            updateWeiboChannel(true);
        }

        mPopupAnchor = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_popup_list);
        mPopupAnchor.setOnClickListener(new NavigateListener(this));

        // Preselects the last-used account; if that username and type pair is no longer stored,
        // findUser returns null and selectUser falls back to the first account.
        String last = mLoginInfoList.lastUsername;
        int type = mLoginInfoList.lastType;
        AccountRecord lastUser = findUser(last, type);
        selectUser(lastUser);

        activity.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new LoginButtonClickListener(this));
    }

    /**
     * Creates a new popup only when none is showing. Its width is copied from the anchor's current
     * width and it drops 5 px below the anchor.
     */
    final void showUserListPopup() {
        if (activity.isFinishing()) {
            return;
        }

        if (mUserListPopup == null || !mUserListPopup.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.netease_mpay__login_popup_user_list, null);
            mUserListPopup = new PopupWindow(v, mPopupAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            mUserListPopup.setFocusable(true);
            mUserListPopup.setOutsideTouchable(false);
            mUserListPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.netease_mpay__login_selectable_background));
            mUserListPopup.showAsDropDown(mPopupAnchor, 0, 5);
        }

        // The adapter is rebuilt on every call over the live mLoginInfoList.accounts, so deletions
        // since the last show appear.
        mUserListView = (ListView) mUserListPopup.getContentView().findViewById(R.id.netease_mpay__login_list);
        new SimpleListAdapter<AccountRecord>(activity, mUserListView, mLoginInfoList.accounts,
                R.layout.netease_mpay__login_dropdown_item, new UserListItemCallback(this));
        mUserListView.setOnItemClickListener(new UserItemClickListener(this));
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and 3 come from launchUrsLogin and launchOtherLogin; code 2 is accepted
        // as well.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (resultCode == RESULT_LOGIN) {
                // A RESULT_LOGIN with null data does nothing, leaving this activity open.
                if (data != null) {
                    String deviceId = data.getStringExtra("0");
                    String userId = data.getStringExtra("1");
                    String token = data.getStringExtra("2");
                    String bindUserId = data.getStringExtra("3");

                    // The login type defaults to 1 when the child sends no extra "5".
                    int loginType = data.getIntExtra("5", 1);
                    if (mAuthCallback != null) {
                        mAuthCallback.onLoginSuccess(new User(deviceId, userId, token, loginType, bindUserId));
                    }
                    activity.setResult(resultCode);
                    activity.finish();
                }
            }
            if (resultCode == RESULT_CANCEL) {
                // cancel 当前页面.
                if (mAuthCallback != null) {
                    mAuthCallback.onDialogFinish();
                }
                activity.setResult(resultCode);
                activity.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The popup is dismissed because its width was fixed from the anchor at show time.
        if (mUserListPopup != null && mUserListPopup.isShowing()) {
            mUserListPopup.dismiss();
        }
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // The theme is also set again at the start of onCreate, before super.onCreate.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    /**
     * Writes loginType as text into the hidden type view so the click and delete listeners can
     * parse it back. Types outside 1 to 3 leave the icon and type text unchanged. Each bind
     * attaches a fresh DeleteUserClickListener.
     */
    void bindUserItem(View view, AccountRecord item) {
        ImageView accountTypeView = (ImageView) view.findViewById(R.id.netease_mpay__login_input_type_logo);
        TextView usernameView = (TextView) view.findViewById(R.id.netease_mpay__login_username);
        TextView typeView = (TextView) view.findViewById(R.id.netease_mpay__login_type);
        ImageView removeImageView = (ImageView) view.findViewById(R.id.netease_mpay__login_delete_icon);

        if (item.loginType == 1) {
            accountTypeView.setImageResource(R.drawable.netease_mpay__login_urs_editable_icon);
            typeView.setText(String.valueOf(1));
        } else if (item.loginType == 2) {
            accountTypeView.setImageResource(R.drawable.netease_mpay__login_guest_editable_icon);
            typeView.setText(String.valueOf(2));
        } else if (item.loginType == 3) {
            accountTypeView.setImageResource(R.drawable.netease_mpay__login_weibo_editable_icon);
            typeView.setText(String.valueOf(3));
        }
        usernameView.setText(item.username);
        removeImageView.setOnClickListener(new DeleteUserClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);

        Intent intent = activity.getIntent();
        // A missing extra gives -1, which skips the map lookup and leaves the callback null.
        mCallbackId = intent.getLongExtra("0", -1);
        if (mCallbackId == -1) {
            mAuthCallback = null;
        } else {
            mAuthCallback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(mCallbackId);
        }
        mAppId = intent.getStringExtra("1");
        // Without a callback or app id the activity finishes with RESULT_LOGIN before any layout
        // is set, so bindViews never runs.
        if (mAuthCallback == null || mAppId == null) {
            activity.setResult(RESULT_LOGIN);
            activity.finish();
            return;
        }
        mConfig = (MpayConfig) intent.getSerializableExtra("2");
        // A missing config falls back to a default MpayConfig.
        if (mConfig == null) {
            mConfig = new MpayConfig();
        }

        mAccountStore = new AccountStore(activity);

        mUserInfo = mAccountStore.getAccountInfo();
        mLoginConfig = mAccountStore.getLoginConfig();

        activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(mConfig.mScreenOrientation));
        activity.setContentView(R.layout.netease_mpay__login_login);
        bindViews();
    }

    @Override
    public void onResume() {
        showLoginPage();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Re-reads the id from the intent and removes that map entry here, so the callback stays
        // registered for this activity's whole lifetime.
        long callbackId = activity.getIntent().getLongExtra("0", -1);
        if (MpayApi.sAuthenticationCallbacks != null) {
            MpayApi.sAuthenticationCallbacks.remove(callbackId);
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        if (mAuthCallback != null) {
            mAuthCallback.onDialogFinish();
        }
        // The cancel code is set before super decides whether the back press is consumed.
        activity.setResult(RESULT_CANCEL);
        return super.onBackPressed();
    }

}
