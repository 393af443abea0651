/*
 * Drives a username-and-password login screen on a FragmentActivity. onCreate sets the theme and
 * layout, initViews looks up the views and reads the launch intent and the stored accounts, and
 * setupListeners wires the listener classes. Those listeners read and change this object's
 * package-private fields. The password field can hold a random placeholder when a stored account
 * with a token matches the username. placeholderPassword and passwordEdited together tell whether
 * that placeholder is still untouched. Sub pages are started for results, and results for request
 * code 1 are passed back as this activity's own result.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.widget.Encoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class UrsLoginPresenter extends ActivityDelegate {
    AutoCompleteTextView usernameInput;
    EditText passwordInput;
    /**
     * Random text that fillPasswordPlaceholder put in the password field; null when no placeholder
     * was filled.
     */
    String placeholderPassword;
    ListView usernameList;
    ImageView usernameClearButton;
    ImageView passwordClearButton;
    private Button loginButton;
    private LinearLayout registerUrsLayout;
    private LinearLayout registerPhoneLayout;
    private LinearLayout forgetPasswordLayout;
    private ImageView backButton;
    
    Resources resources;
    
    /**
     * Kept so onConfigurationChanged can remove and re-add this same watcher object.
     */
    private TextWatcher dropdownWatcher;

    MpayConfig config;
    String gameId;
    private String presetUsername;

    /**
     * Set by PasswordTextWatcher once the password text differs from placeholderPassword; only
     * fillPasswordPlaceholder sets it back to false.
     */
    boolean passwordEdited = false;
    AccountStore accountStore;
    /**
     * AccountRecord entries from accountStore.getAccounts(1), loaded in initViews and reloaded
     * after a logout in setupListeners.
     */
    ArrayList accounts;
    com.netease.mpay.widget.FailReasonView failReasonView;
    
    public UrsLoginPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Only constructs UrsLoginDropdownPollTask, passing the current elapsedRealtime as the start
     * and the given timeout; elapsedRealtime is not moved by wall-clock changes.
     */
    private void startDropdownTimer(final long timeoutMillis) {
        final long startTime = SystemClock.elapsedRealtime();
        new UrsLoginDropdownPollTask(this, startTime, timeoutMillis);
    }

    /**
     * Shows the button only while the field has focus and holds text; for example, a focused field
     * holding "a" shows it, and an unfocused one hides it.
     */
    void updateClearButton(EditText owner, ImageView button) {
        if(owner.getText().toString().equals("") || !owner.isFocused()) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A null name clears the username, and a name equal to the current text is not set again, so
     * UsernameTextWatcher does not fire for no change. The password is cleared and refilled only
     * when the flag is true or the password is already empty, so a typed password otherwise
     * survives.
     */
    void setUsername(String username, boolean fillPasswordPlaceholder, boolean showDropdown) {
        if(username == null) {
            usernameInput.setText("");
        } else {
            if(!usernameInput.getText().toString().equals(username)) {
                usernameInput.setText(username);
            }
        }

        if(fillPasswordPlaceholder || passwordInput.getText().toString().equals("")) {
            passwordInput.setText("");
            fillPasswordPlaceholder();
        }

        updateUsernameClearButton();
        
        if(showDropdown) {
            showDropdown();
        }
    }

    /**
     * Unknown usernames do nothing. A stored one runs UrsLoginRevokeTokenTask with updateByUserId true.
     */
    void revokeToken(String username) {
        AccountRecord account = accountStore.getAccount(username, 1);
        if(account != null) {
            new UrsLoginRevokeTokenTask(this, account, accountStore.getAccountInfo(), true).execute();
        }
    }

    /**
     * Hashes the password's GBK bytes with Encoder.hash and hex-encodes the digest; the charset is
     * fixed, so equal input gives equal output on every device.
     */
    String encryptPassword(String pass) {
    	String encryptPass = pass;
        try {
            encryptPass = Encoder.toHex(Encoder.hash(pass.getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.logMessage("unsupported encoding");
        }
        
        return encryptPass;
    }

    /**
     * Scans accounts in order and returns the first record whose username matches ignoring case,
     * so "Abc" finds "abc"; no match or a null username gives null.
     */
    private AccountRecord findAccount(String username) {
        AccountRecord account = null;
        Iterator list = accounts.iterator();
        while (list.hasNext()) {
        	account = ((AccountRecord) list.next());
        	if(account.username.equalsIgnoreCase(username)) {
        		return account;
        	}
        }
        
        return null;
    }
    
    /**
     * Puts gameId, the url, the config and a true flag under keys "0" to "3". Request code 1
     * routes the page's result to onActivityResult, which can finish this screen.
     */
    final void launchLoginSubPage(String url) {
        Intent launchIntent = MpayLoginActionBarActivity.getLaunchIntent(activity, "3", null);
        Bundle bundle = new Bundle();
        bundle.putString("0", gameId);
        bundle.putString("1", url);
        bundle.putSerializable("2", config);
        bundle.putBoolean("3", true);
        launchIntent.putExtras(bundle);
        activity.startActivityForResult(launchIntent, 1);
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. accountStore
     * is created before any account is read, and failReasonView is created before the intent's
     * failure message is shown.
     */
    private void initViews() {
        usernameInput = (AutoCompleteTextView) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_urs);
        passwordInput = (EditText) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_password);
        
        accountStore = new AccountStore(activity);
        
        usernameClearButton = (ImageView) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_urs_deletion);
        passwordClearButton = (ImageView) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_password_deletion);
        
        loginButton = (Button) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_login);
        registerUrsLayout = (LinearLayout) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_urs_regist_urs);
        registerPhoneLayout = (LinearLayout) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_urs_regist_phone);
        forgetPasswordLayout = (LinearLayout) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_forget_password);
        backButton = (ImageView) activity
                .findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_back);

        resources = activity.getResources();

        failReasonView = new com.netease.mpay.widget.FailReasonView(
                (TextView) activity.findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_fail_reason),
                activity.findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_logo));
        
        usernameList = (ListView) activity.findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_urs_list);
        
        // Extras read here: "3" the config, "0" gameId, "1" an optional failure message, "2" a
        // preset username.
        Intent intent = activity.getIntent();

        config = (MpayConfig) intent.getSerializableExtra("3");
        // Without a config, the requested orientation is left unchanged.
        if(config != null) {
        	activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }
        gameId = intent.getStringExtra("0");
        String failReason = intent.getStringExtra("1");
        if(failReason != null) {
            failReasonView.show(failReason, 2000);
        }
        presetUsername = intent.getStringExtra("2");
        
        // Loaded last; setupListeners and setupUsernameDropdown read this list.
        accounts = accountStore.getAccounts(1);
    }

    /**
     * Does no wiring when isFinished() reports true. setupUsernameDropdown needs the accounts that
     * initViews loaded.
     */
    private void setupListeners() {
        if (isFinished()) {
            return;
        }
        
        setupUsernameDropdown();
        setupPasswordListeners();

        loginButton.setOnClickListener(new LoginClickListener(this));
        registerUrsLayout.setOnClickListener(new UrsRegisterClickListener(this));
        registerPhoneLayout.setOnClickListener(new PhoneRegisterClickListener(this));
        forgetPasswordLayout.setOnClickListener(new ForgetPasswordClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));

        // Sets the password clear button's starting state, since its watcher only reacts to later
        // text changes.
        updateClearButton(passwordInput, passwordClearButton);
        activity.findViewById(com.netease.mpay.widget.R.id.netease_mpay__login_cancel_login)
                .setOnClickListener(new UrsLoginCancelClickListener(this));
        // A signed-in current account is logged out, and the cached list is reloaded to match.
        AccountRecord account = accountStore.getCurrentAccount();
        if(account != null) {
            if(account.loggedIn) {
                accountStore.logoutAccount(account.username, account.loginType);
                accounts = accountStore.getAccounts(1);
            }
        }
    }

    private void setupUsernameDropdown() {
        ArrayList<String> usernames = new ArrayList<String>();
        Iterator list = accounts.iterator();
        while (list.hasNext()) {
            usernames.add(((AccountRecord) list.next()).username);
        }

        // A preset username hides the cursor until UsernameClickListener shows it on a tap.
        if(presetUsername != null) {
            usernameInput.setCursorVisible(false);
        }
        // Prefills only when both fields are empty and at least one stored account exists; a null
        // presetUsername makes setUsername clear the field. UsernameTextWatcher is attached later,
        // so setUsername's own placeholder call is the only refill here.
        if (usernameInput.getText().toString().equals("") && passwordInput.getText().toString().equals("")) {
            if(usernames.size() != 0) {
                setUsername(presetUsername, false, true);
            }
        }

        String[] aValues = (String[]) usernames.toArray(new String[usernames.size()]);
        dropdownWatcher = com.netease.mpay.widget.AutoCompleteHelper.attachDropdown(activity, usernameInput,
                com.netease.mpay.widget.R.layout.netease_mpay__login_dropdown_urs_item,
                com.netease.mpay.widget.R.id.netease_mpay__login_username, aValues, null);
        
        // The watcher is attached and then removed when the dropdown is disabled, so the same
        // object is still available to onConfigurationChanged.
        if (!com.netease.mpay.widget.AutoCompleteHelper.isDropdownEnabled(activity)) {
            usernameInput.removeTextChangedListener(dropdownWatcher);
        }

        usernameInput.setOnItemClickListener(new UsernameItemClickListener(this));
        usernameInput.setOnFocusChangeListener(new UsernameFocusListener(this));
        usernameClearButton.setOnClickListener(new UsernameClearListener(this));
        usernameInput.setOnClickListener(new UsernameClickListener(this));
        usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
    }

    private void setupPasswordListeners() {
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        passwordInput.setOnFocusChangeListener(new UrsLoginPasswordFocusListener(this));
        passwordClearButton.setOnClickListener(new UrsLoginPasswordClearListener(this));
    }

    /**
     * Clears placeholderPassword first, so a stale value never matches. A placeholder is filled
     * only when the password is empty, the username is non-empty and a stored account for that
     * username has a token. placeholderPassword is assigned before setText, so PasswordTextWatcher
     * sees equal text, and passwordEdited is then reset.
     */
    final void fillPasswordPlaceholder() {
        placeholderPassword = null;
        if (passwordInput.getText().toString().equals("")) {
            String passUname = usernameInput.getText().toString();
            AccountRecord account = findAccount(passUname);
            if (account != null && account.token != null) {
                if (!passUname.equals("")) {
                    placeholderPassword = Encoder.toHex(Encoder.randomBytes(5));
                    passwordInput.setText(placeholderPassword);
                    passwordEdited = false;
                }
            }
        }
    }

    final void showDropdown() {
        // Passes 700 ms as the timeout to startDropdownTimer.
        startDropdownTimer(700);
    }

    /**
     * Same visibility rule as updateClearButton, applied to the username field.
     */
    final void updateUsernameClearButton() {
        String userText = usernameInput.getText().toString();
        if (usernameInput.isFocused() && userText != null && !userText.equals("")) {
            usernameClearButton.setVisibility(View.VISIBLE);
        } else {
            usernameClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only while a placeholder exists, the field still shows it and no edit has been seen.
     * For example, deleting and retyping the placeholder's last character gives equal text, but
     * passwordEdited stays true, so this returns false.
     */
    final boolean isPasswordPlaceholderUnchanged() {
        String passText = passwordInput.getText().toString();
        return placeholderPassword != null && placeholderPassword.equals(passText) && !passwordEdited;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here. Result 0 with data copies the sub page's extras
        // into a new Intent and finishes this screen with result 0, and result 1 finishes with
        // result 1. Result 0 without data, or any other code, leaves the screen open.
        if(requestCode == 1) {
            if(resultCode == 0) {
                if(data != null) {
                    Intent intent = new Intent();
                    intent.putExtras(data);
                    activity.setResult(0, intent);
                    activity.finish();
                }
            } else if(resultCode == 1) {
                activity.setResult(1);
                activity.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The watcher is removed before it may be re-added, so it is never attached twice; when
        // the dropdown is disabled, an open dropdown is dismissed.
        usernameInput.removeTextChangedListener(dropdownWatcher);
        if (com.netease.mpay.widget.AutoCompleteHelper.isDropdownEnabled(activity)) {
            usernameInput.addTextChangedListener(dropdownWatcher);
        } else {
            usernameInput.dismissDropDown();
        }
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Sets the same theme that onCreate sets again.
        activity.setTheme(com.netease.mpay.widget.R.style.NeteaseMpay_Login_LoginTheme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        // initViews must run before setupListeners, which uses its views and accounts.
        activity.setTheme(com.netease.mpay.widget.R.style.NeteaseMpay_Login_LoginTheme);
        
        super.onCreate(savedInstanceState);
        activity.setContentView(com.netease.mpay.widget.R.layout.netease_mpay__login_urs_login);

        initViews();
        setupListeners();
    }

    @Override
    public boolean onBackPressed() {
        // Result 2 is set before delegating, the same result code BackClickListener sets.
        activity.setResult(2);
        return super.onBackPressed();
    }
}
