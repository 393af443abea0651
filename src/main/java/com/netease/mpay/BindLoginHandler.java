/*
 * Drives the URS login form when it is used to bind the current guest account. onCreate reads the
 * game id and config, loads the current account from AccountStore, and then either leaves with
 * result 3 or builds the form in initViews. The listeners built there call back into this handler,
 * which owns the views, toaster, storage and bindInfo that the click listener and BindLoginTask
 * read. The username field's suggestion dropdown follows AutoCompleteHelper's setting, which is
 * checked at setup and again on every configuration change.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.widget.AutoCompleteHelper;
import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.FailReasonView;
import com.netease.mpay.widget.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Binds the current guest account to a URS account, on the URS login form; BindLoginTask does the
 * bind. Extras read: "0" the game id, "1" the config. Results: 0 bound (extras "0" device id, "1"
 * user id, "2" token, "3" bind user id, "4" the guest's user id), 1 closed, 2 back, 3 the guest
 * login has expired.
 */
public class BindLoginHandler extends ActivityDelegate {
    /**
     * The views stay null until initViews runs, and that happens only when a current account
     * exists; the listeners and the task rely on that order.
     */
    AutoCompleteTextView usernameEditText;
    EditText passwordEditText;
    ImageView clearButton;
    ListView suggestionList;
    Resources resources;
    FailReasonView toaster;
    MpayConfig config;
    String gameId;
    /**
     * Created in onCreate before bindInfo is read, and reused by the task for its device and
     * account changes.
     */
    AccountStore storage;
    /**
     * The current account, the guest that gets bound.
     */
    AccountRecord bindInfo;
    /**
     * Kept so that it can be removed and added again; it is built once in initViews.
     */
    private TextWatcher dropdownWatcher;

    public BindLoginHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Returns the hex of Encoder.hash over the GBK bytes of the password. If GBK is unsupported,
     * it logs and returns the plain password unchanged.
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
     * The clear button shows only while the username field is focused and not empty.
     */
    void onInputFocusChanged() {
        String username = usernameEditText.getText().toString();
        if (usernameEditText.isFocused() && !username.equals("")) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    void onInputsCleared() {
        // Only the dropdown is closed here; the field's text is not touched.
        usernameEditText.dismissDropDown();
    }

    /**
     * An equal value is not set again, so the text watchers do not fire for nothing.
     */
    void onUsernameSelected(String username, boolean dismissDropdown) {
        if (!usernameEditText.getText().toString().equals(username)) {
            usernameEditText.setText(username);
        }
        // The clear button is checked again because the text may have changed from empty to
        // non-empty, or back.
        onInputFocusChanged();
        if (dismissDropdown) {
            usernameEditText.dismissDropDown();
        }
    }

    private void initViews() {
        // These lookups assume the netease_mpay__login_urs_login layout that onCreate sets just
        // before calling initViews.
        usernameEditText = (AutoCompleteTextView) activity.findViewById(R.id.netease_mpay__login_urs);
        passwordEditText = (EditText) activity.findViewById(R.id.netease_mpay__login_password);
        clearButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_deletion);
        suggestionList = (ListView) activity.findViewById(R.id.netease_mpay__login_urs_list);
        resources = activity.getResources();
        toaster = new FailReasonView((TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason),
                activity.findViewById(R.id.netease_mpay__login_logo));

        // Binding offers no registration, and the password field has no clear button here.
        activity.findViewById(R.id.netease_mpay__login_urs_regist_urs).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__login_urs_regist_phone).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__login_password_deletion).setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);

        activity.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new BindLoginClickListener(this));
        activity.findViewById(R.id.netease_mpay__login_back).setOnClickListener(new CancelButtonListener(this));
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new SuccessCloseListener(this));
        activity.findViewById(R.id.netease_mpay__login_forget_password).setOnClickListener(new ForgetPasswordListener(this));
        clearButton.setOnClickListener(new ClearInputListener(this));

        // The kept URS usernames are offered as suggestions.
        ArrayList<String> usernames = new ArrayList<String>();
        // The usernames of the accounts from storage.getAccounts(1) fill the suggestion array,
        // which is a snapshot taken once here.
        Iterator list = storage.getAccounts(1).iterator();
        while (list.hasNext()) {
            usernames.add(((AccountRecord) list.next()).username);
        }
        dropdownWatcher = AutoCompleteHelper.attachDropdown(activity, usernameEditText,
                R.layout.netease_mpay__login_dropdown_urs_item, R.id.netease_mpay__login_username,
                usernames.toArray(new String[usernames.size()]), null);
        // attachDropdown attaches the watcher, and it is detached again when the dropdown is
        // disabled; onConfigurationChanged may attach it later.
        if (!AutoCompleteHelper.isDropdownEnabled(activity)) {
            usernameEditText.removeTextChangedListener(dropdownWatcher);
        }
        usernameEditText.setOnItemClickListener(new UsernameSuggestionListener(this));
        usernameEditText.setOnFocusChangeListener(new BindUsernameFocusListener(this));
        usernameEditText.setOnClickListener(new ShowCursorListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Removed before the check so the watcher is never attached twice.
        usernameEditText.removeTextChangedListener(dropdownWatcher);
        // When the dropdown is disabled, a list that is already showing is dismissed as well.
        if (AutoCompleteHelper.isDropdownEnabled(activity)) {
            usernameEditText.addTextChangedListener(dropdownWatcher);
        } else {
            usernameEditText.dismissDropDown();
        }
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // The same theme is also set at the start of onCreate.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);

        Intent intent = activity.getIntent();
        // Either extra may be missing; a null config only skips the orientation request.
        gameId = intent.getStringExtra("0");
        config = (MpayConfig) intent.getSerializableExtra("1");
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }
        storage = new AccountStore(activity);
        // bindInfo is read once here. The task later checks its login type and token, sends its
        // user id, and removes it on success.
        bindInfo = storage.getCurrentAccount();
        // Without a current account there is no guest to bind: the same result as an expired
        // guest login.
        if (bindInfo == null) {
            activity.setResult(3);
            activity.finish();
            return;
        }

        // The form is built only when a guest account exists, so every view field is set before
        // any listener can run.
        activity.setContentView(R.layout.netease_mpay__login_urs_login);
        initViews();
    }

    @Override
    public boolean onBackPressed() {
        // Result 2, the same as the back button.
        activity.setResult(2);
        return super.onBackPressed();
    }
}
