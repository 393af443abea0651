/*
 * Drives the account-name and password login screen inside a FragmentActivity. onCreate applies
 * the theme and layout, and initViews binds the views and reads the intent's config, game id and
 * callback id, finishing at once if the callback or game id is missing. setupListeners then wires
 * the fields and buttons and logs out any signed-in current account. Each listener class holds
 * this page and reads or changes its package-private fields, chiefly accounts, placeholderPassword
 * and passwordEdited, which together decide when a stored-token placeholder stands in the password
 * field. Results from the pages it opens arrive in onActivityResult, where only request code 1 is
 * acted on.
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

import com.netease.mpay.widget.AutoCompleteHelper;
import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.FailReasonView;
import com.netease.mpay.widget.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class UrsLoginPage extends ActivityDelegate {
    /**
     * Created in initViews; supplies the stored records, the current account and the login config.
     */
    AccountStore accountStore;
    AutoCompleteTextView ursInput;
    EditText passwordInput;
    ImageView ursClearButton;
    ImageView passwordClearButton;
    String gameId;
    AuthenticationCallback callback;
    FailReasonView failReasonView;
    ListView dropdownList;
    /**
     * Raw list of type-1 AccountRecord objects; it stays null if initViews returns early, and
     * setupListeners reloads it after a logout.
     */
    ArrayList accounts;
    private Button loginButton;
    private LinearLayout ursRegisterLayout;
    private LinearLayout phoneRegisterLayout;
    private LinearLayout forgetPasswordLayout;
    private ImageView backButton;
    Resources resources;
    MpayConfig config;
    /**
     * Dropdown watcher from AutoCompleteHelper, kept so onConfigurationChanged can detach it and
     * attach it again.
     */
    private TextWatcher ursWatcher;
    /**
     * Read by setupUrsInput: a non-null value hides the cursor, and the value is passed to
     * fillAccount, where null empties the field.
     */
    private String prefillUrs;
    /**
     * True once the password text has differed from placeholderPassword since the last autofill.
     */
    boolean passwordEdited = false;
    // Random placeholder shown in the password field for an account that has a saved token
    String placeholderPassword;

    public UrsLoginPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Starts a DropdownPollTask timed from now that runs for durationMillis milliseconds.
     */
    private void scheduleDropdownPoll(long durationMillis) {
        new DropdownPollTask(this, SystemClock.elapsedRealtime(), durationMillis);
    }

    /**
     * The clear button shows only while the field has focus and is not empty.
     */
    void updateClearButton(EditText editText, ImageView imageView) {
        if (editText.getText().toString().equals("") || !editText.isFocused()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null username empties the field. Identical text is not set again, so the account-name
     * watchers do not fire for nothing. resetPassword forces a password reset, which also happens
     * whenever the password is empty; holdBackDropdown holds back the dropdown afterwards.
     */
    void fillAccount(String username, boolean resetPassword, boolean holdBackDropdown) {
        if (username == null) {
            this.ursInput.setText("");
        } else if (!this.ursInput.getText().toString().equals(username)) {
            this.ursInput.setText(username);
        }
        // autoFillPassword only fills an empty field, so the field is emptied first; when the
        // account has a kept token, the placeholder then appears.
        if (resetPassword || this.passwordInput.getText().toString().equals("")) {
            this.passwordInput.setText("");
            autoFillPassword();
        }
        // The name may have changed, so the clear icon is checked again.
        updateUrsClearButton();
        if (holdBackDropdown) {
            holdBackDropdown();
        }
    }

    /**
     * Revokes the kept token of the stored type-1 record for username; nothing happens when no such
     * record exists.
     */
    void revokeToken(String username) {
        // Asks the store directly rather than scanning the cached accounts list.
        AccountRecord account = this.accountStore.getAccount(username, 1);
        if (account != null) {
            new RevokeTokenTask(this, account, this.accountStore.getAccountInfo(), true).execute(new Void[0]);
        }
    }

    /**
     * Hex of Encoder.hash over the GBK bytes of password; changing the charset changes the result
     * for any non-ASCII password.
     */
    String encodePassword(String password) {
        try {
            password = Encoder.toHex(Encoder.hash(password.getBytes("GBK")));
        } catch (UnsupportedEncodingException unused) {
            ErrorLogger.logMessage("unsupported encoding");
        }
        return password;
    }

    /**
     * Case-insensitive linear scan of accounts, so "Alice" finds a record saved as "alice". The
     * first match wins, null means no match, and accounts must already be loaded.
     */
    private AccountRecord findAccount(String username) {
        Iterator it = this.accounts.iterator();
        while (it.hasNext()) {
            AccountRecord accountRecord = (AccountRecord) it.next();
            if (accountRecord.username.equalsIgnoreCase(username)) {
                return accountRecord;
            }
        }
        return null;
    }

    /**
     * Opens the login page for url; its result returns to onActivityResult under request code
     * 1.
     */
    final void openLoginPage(String url) {
        // Bundle keys "0" to "3" carry the game id, the address, the config and a true flag for
        // the launched page.
        Intent launchIntent = MpayLoginActionBarActivity.getLaunchIntent(this.activity, "3", null);
        Bundle bundle = new Bundle();
        bundle.putString("0", this.gameId);
        bundle.putString("1", url);
        bundle.putSerializable("2", this.config);
        bundle.putBoolean("3", true);
        launchIntent.putExtras(bundle);
        this.activity.startActivityForResult(launchIntent, 1);
    }

    /**
     * Must run after setContentView, because every view is looked up in the activity's layout.
     */
    private void initViews() {
        this.ursInput = (AutoCompleteTextView) this.activity.findViewById(R.id.netease_mpay__login_urs);
        this.passwordInput = (EditText) this.activity.findViewById(R.id.netease_mpay__login_password);
        this.accountStore = new AccountStore(this.activity);
        this.ursClearButton = (ImageView) this.activity.findViewById(R.id.netease_mpay__login_urs_deletion);
        this.passwordClearButton = (ImageView) this.activity.findViewById(R.id.netease_mpay__login_password_deletion);
        this.loginButton = (Button) this.activity.findViewById(R.id.netease_mpay__login_login);
        this.ursRegisterLayout = (LinearLayout) this.activity.findViewById(R.id.netease_mpay__login_urs_regist_urs);
        this.phoneRegisterLayout = (LinearLayout) this.activity.findViewById(R.id.netease_mpay__login_urs_regist_phone);
        this.forgetPasswordLayout = (LinearLayout) this.activity.findViewById(R.id.netease_mpay__login_forget_password);
        this.backButton = (ImageView) this.activity.findViewById(R.id.netease_mpay__login_back);
        this.resources = this.activity.getResources();
        this.failReasonView = new FailReasonView((TextView) this.activity.findViewById(R.id.netease_mpay__login_fail_reason), this.activity.findViewById(R.id.netease_mpay__login_logo));
        this.dropdownList = (ListView) this.activity.findViewById(R.id.netease_mpay__login_urs_list);
        Intent intent = this.activity.getIntent();
        // The orientation follows the config only when one was passed; otherwise the activity
        // keeps its own.
        this.config = (MpayConfig) intent.getSerializableExtra("2");
        if (this.config != null) {
            this.activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(this.config.mScreenOrientation));
        }
        this.gameId = intent.getStringExtra("0");
        // -1 marks a missing callback id; any other id is looked up in
        // MpayApi.sAuthenticationCallbacks, which can still yield null.
        long callbackId = intent.getLongExtra("1", -1);
        if (callbackId == -1) {
            this.callback = null;
        } else {
            this.callback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(callbackId);
        }
        // Without a callback or game id the screen closes with result 0 and returns before
        // accounts is loaded, so accounts stays null.
        if (this.callback == null || this.gameId == null) {
            this.activity.setResult(0);
            this.activity.finish();
            return;
        }
        this.accounts = this.accountStore.getAccounts(1);
    }

    /**
     * Runs only when isFinished() is false; setupUrsInput reads accounts, which an early return in
     * initViews leaves null.
     */
    private void setupListeners() {
        if (!isFinished()) {
            setupUrsInput();
            setupPasswordInput();
            this.loginButton.setOnClickListener(new LoginSubmitListener(this));
            this.ursRegisterLayout.setOnClickListener(new UrsRegisterClick(this));
            this.phoneRegisterLayout.setOnClickListener(new PhoneRegisterClick(this));
            this.forgetPasswordLayout.setOnClickListener(new ForgetPasswordClick(this));
            // INVISIBLE, so the back button keeps its space in the layout.
            this.backButton.setVisibility(View.INVISIBLE);
            updateClearButton(this.passwordInput, this.passwordClearButton);
            this.activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new CancelLoginClick(this));
            AccountRecord currentAccount = this.accountStore.getCurrentAccount();
            // A signed-in current account is logged out here; the list is reloaded after that, so
            // later lookups in findAccount see the changed records.
            if (currentAccount != null && currentAccount.loggedIn) {
                this.accountStore.logoutAccount(currentAccount.username, currentAccount.loginType);
                this.accounts = this.accountStore.getAccounts(1);
            }
        }
    }

    /**
     * Builds the dropdown entries from the names of the loaded accounts, in list order.
     */
    private void setupUrsInput() {
        Iterator it = this.accounts.iterator();
        ArrayList<String> arrayList = new ArrayList<>();
        while (it.hasNext()) {
            arrayList.add(((AccountRecord) it.next()).username);
        }
        // With a prefill name the cursor stays hidden until UrsClickListener shows it on the first
        // tap.
        if (this.prefillUrs != null) {
            this.ursInput.setCursorVisible(false);
        }
        // Prefills only when both fields are blank and at least one account is stored, so text
        // already in either field is left alone.
        if (this.ursInput.getText().toString().equals("") && this.passwordInput.getText().toString().equals("") && arrayList.size() != 0) {
            fillAccount(this.prefillUrs, false, true);
        }
        // The returned watcher drives the suggestion dropdown; it is detached at once when the
        // dropdown is disabled, and onConfigurationChanged attaches it again when enabled.
        this.ursWatcher = AutoCompleteHelper.attachDropdown(this.activity, this.ursInput, R.layout.netease_mpay__login_dropdown_urs_item, R.id.netease_mpay__login_username, (String[]) arrayList.toArray(new String[arrayList.size()]), null);
        if (!AutoCompleteHelper.isDropdownEnabled(this.activity)) {
            this.ursInput.removeTextChangedListener(this.ursWatcher);
        }
        this.ursInput.setOnItemClickListener(new UrsItemClickListener(this));
        this.ursInput.setOnFocusChangeListener(new UrsFocusListener(this));
        this.ursClearButton.setOnClickListener(new UrsClearClickListener(this));
        this.ursInput.setOnClickListener(new UrsClickListener(this));
        // Added after the prefill above, so that fill does not run UrsWatcher; every name edit
        // from here on does.
        this.ursInput.addTextChangedListener(new UrsWatcher(this));
    }

    private void setupPasswordInput() {
        // Added after the prefill, so PasswordWatcher does not see the placeholder written there.
        this.passwordInput.addTextChangedListener(new PasswordWatcher(this));
        this.passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        this.passwordClearButton.setOnClickListener(new PasswordClearListener(this));
    }

    /**
     * Clears placeholderPassword first so a stale one never matches in isPasswordAutoFilled. Only
     * an empty password field is filled, and only for a non-empty name whose cached record has a
     * token; the field then gets random hex, not the real password.
     */
    final void autoFillPassword() {
        this.placeholderPassword = null;
        if (this.passwordInput.getText().toString().equals("")) {
            String username = this.ursInput.getText().toString();
            AccountRecord findAccount = findAccount(username);
            if (!(findAccount == null || findAccount.token == null || username.equals(""))) {
                this.placeholderPassword = Encoder.toHex(Encoder.randomBytes(5));
                this.passwordInput.setText(this.placeholderPassword);
                // setText above already ran PasswordWatcher, which leaves the flag alone for
                // placeholder text, so an earlier true value must be reset here.
                this.passwordEdited = false;
            }
        }
    }

    /**
     * DropdownPollTask closes the dropdown on each tick until 700 ms have passed or the dropdown
     * is seen opening and then closing.
     */
    final void holdBackDropdown() {
        scheduleDropdownPoll(700);
    }

    /**
     * Uses the same visibility rule as updateClearButton, applied to the account-name field.
     */
    final void updateUrsClearButton() {
        String username = this.ursInput.getText().toString();
        if (!this.ursInput.isFocused() || username == null || username.equals("")) {
            this.ursClearButton.setVisibility(View.GONE);
        } else {
            this.ursClearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: after autofill the field reads the placeholder and this returns true; if the user
     * types one character and deletes it, the text matches again but passwordEdited stays true, so
     * this returns false.
     */
    final boolean isPasswordAutoFilled() {
        String password = this.passwordInput.getText().toString();
        return this.placeholderPassword != null && this.placeholderPassword.equals(password) && !this.passwordEdited;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1, from openLoginPage, is handled; results of requests 2 and 3 change
        // nothing here.
        if (requestCode == 1) {
            // Result 0 with data reports a login success; result 0 without data leaves the screen
            // open.
            if (resultCode == 0) {
                if (intent != null) {
                    String deviceId = intent.getStringExtra("0");
                    String userId = intent.getStringExtra("1");
                    String token = intent.getStringExtra("2");
                    String bindUserId = intent.getStringExtra("3");
                    // A missing login type defaults to 1, the same type the cached accounts use.
                    int loginType = intent.getIntExtra("5", 1);
                    if (this.callback != null) {
                        this.callback.onLoginSuccess(new User(deviceId, userId, token, loginType, bindUserId));
                    }
                    this.activity.setResult(resultCode);
                    this.activity.finish();
                }
            } else if (resultCode == 1) {
                // Result 1 ends the screen after notifying the callback, and passes the same code
                // on.
                this.callback.onDialogFinish();
                this.activity.setResult(resultCode);
                this.activity.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Removing the watcher first keeps it from being attached twice when the dropdown stays
        // enabled.
        this.ursInput.removeTextChangedListener(this.ursWatcher);
        if (AutoCompleteHelper.isDropdownEnabled(this.activity)) {
            this.ursInput.addTextChangedListener(this.ursWatcher);
        } else {
            this.ursInput.dismissDropDown();
        }
    }

    @Override
    public void onPreCreate(Bundle bundle) {
        this.activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied again here, before super.onCreate and setContentView, so the layout
        // inflates with the login theme.
        this.activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(bundle);
        // The layout comes first, then initViews binds the views, then setupListeners runs, which
        // needs both the views and accounts.
        this.activity.setContentView(R.layout.netease_mpay__login_urs_login);
        initViews();
        setupListeners();
    }

    @Override
    public boolean onBackPressed() {
        // Result 2 marks a back press, unlike 0, which is used for the cancel button and for a
        // missing callback or game id.
        this.callback.onDialogFinish();
        this.activity.setResult(2);
        return super.onBackPressed();
    }
}
