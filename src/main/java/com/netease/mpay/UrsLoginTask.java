/*
 * Login task for the presenter-based page, declared as a raw AsyncTask whose Object parameters and
 * results are cast to Integer[] and TaskResult. Its stages share the fields. onPreExecute captures
 * the inputs, the device record, the screen size and the app version. doLogin registers or updates
 * the device, then logs in by saved token or by password. onLoginResult dismisses the dialog,
 * starts any token revocation, and either shows the error or returns the login as the activity
 * result.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Logs in with the username and password typed into the host. onPreExecute reads the inputs on the
 * UI thread, doLogin runs in the background, and onLoginResult reports back on the UI thread.
 */
class UrsLoginTask extends AsyncTask {
    final UrsLoginPresenter host;
    String username;
    String password;
    /**
     * What host.encryptPassword returned for the typed password. It is passed to login, and when
     * it is non-null it lets a password login queue revocation of the old token.
     */
    String verifyCode;
    /**
     * Set by an invalid saved token and by any password failure that is neither a network nor a
     * device error. onLoginResult then reloads accounts, empties the password field and revokes by
     * userId.
     */
    boolean tokenExpired;
    /**
     * The earlier record of this username whose token a password login replaced; it stays null on
     * the token path.
     */
    AccountRecord pendingAccount;
    /**
     * The host's answer, read in onPreExecute, decides whether doLogin may take the saved-token
     * path.
     */
    boolean useSavedToken;
    ProgressDialogFragment progressDialog;
    /**
     * The device record, read in onPreExecute and replaced in doLogin after any registration or
     * IMEI update. Its token field is what saveDevice stored in the device-secret position.
     */
    AccountInfo currentAccount;
    /**
     * Always short side by long side in pixels; it is used only by registerDevice.
     */
    String screenSize;
    LoginApi loginService;
    /**
     * The app's own versionCode, or -1 when the package lookup fails.
     */
    int versionCode;

    /**
     * Only the host is taken here; every other input is captured in onPreExecute.
     */
    UrsLoginTask(UrsLoginPresenter host) {
        this.tokenExpired = false;
        this.pendingAccount = null;
        this.useSavedToken = false;
        this.host = host;
    }

    /**
     * Runs off the UI thread. An expired saved token comes back as an error result; any other
     * failure is thrown as LoginException and turned into an error result by loginInBackground.
     */
    private TaskResult doLogin() throws LoginException {
        // Register the device first when no usable device record is stored
        if(this.currentAccount == null || this.currentAccount.key == null || this.currentAccount.id == null) {
            String deviceId = "";
            // "phone" is the value of Context.TELEPHONY_SERVICE. An empty string is sent when no
            // device id is available.
            TelephonyManager loginResponse = (TelephonyManager)this.host.activity.getSystemService("phone");
            if(loginResponse != null && loginResponse.getDeviceId() != null) {
                deviceId = loginResponse.getDeviceId();
            }

            // Uses versionCode and screenSize from onPreExecute. A LoginException here aborts
            // before anything is saved.
            DeviceLoginTicket loginResponse1 = this.loginService.registerDevice(this.versionCode, Encoder.encode(DeviceIdProvider.getDeviceId(this.host.activity)), Build.MODEL, Build.VERSION.SDK_INT, this.screenSize, deviceId);
            this.host.accountStore.saveDevice(loginResponse1.deviceId, loginResponse1.deviceKey, loginResponse1.deviceSecret, deviceId);
        } else if(this.currentAccount.imei == null) {
            TelephonyManager loginResponse2 = (TelephonyManager)this.host.activity.getSystemService("phone");
            String deviceId1 = "";
            if(loginResponse2 != null && loginResponse2.getDeviceId() != null) {
                deviceId1 = loginResponse2.getDeviceId();
            }

            // Only the IMEI was missing, so the existing id, key and secret are written back
            // together with it, without any server call.
            this.host.accountStore.saveDevice(this.currentAccount.id, this.currentAccount.key, this.currentAccount.token, deviceId1);
        }

        // Reloaded so the login below uses the device record saved just above, not the one read in
        // onPreExecute.
        this.currentAccount = this.host.accountStore.getAccountInfo();
        // This username's stored record of type 1, or null when none is saved; a null record
        // always leads to the password path.
        AccountRecord loginResponse3 = this.host.accountStore.getAccount(this.username, 1);
        LoginResponse loginResponse4;
        // The saved-token path runs only when the host allows it and a token is stored for this
        // username; otherwise a full password login runs.
        if(loginResponse3 != null && loginResponse3.token != null && this.useSavedToken) {
            // Checks against the device id reloaded above.
            boolean bindResult = this.loginService.validateToken(loginResponse3.userId, this.currentAccount.id, loginResponse3.token, loginResponse3.username, loginResponse3.loginType);
            if(!bindResult) {
                // tokenExpired makes onLoginResult reload the account list and clear the password
                // field.
                this.tokenExpired = true;
                return (new TaskResult()).withError(this.host.resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
            }

            loginResponse4 = new LoginResponse();
            loginResponse4.token = loginResponse3.token;
            loginResponse4.userId = loginResponse3.userId;
            loginResponse4.loginType = loginResponse3.loginType;
            loginResponse4.bindUserId = loginResponse3.bindUserId;
            // On the token path the stored token is saved again as the current login; no new token
            // is issued.
            this.host.accountStore.saveLogin(loginResponse3.userId, this.username, loginResponse4.token, loginResponse4.loginType, loginResponse4.bindUserId, true, true);
        } else {
            try {
                // Sends the device id and key, verifyCode, the stored IMEI, and Encoder.encode of
                // the plain password.
                loginResponse4 = this.loginService.login(this.currentAccount.id, this.currentAccount.key, this.username, this.verifyCode, this.currentAccount.imei, Encoder.encode(this.password));
            } catch (LoginException loginError) {
                // A device error drops the stored device and login state, so the next attempt
                // registers the device again. A network error leaves tokenExpired unset, so the
                // password field is kept.
                if(loginError.isDeviceInvalid()) {
                    this.host.accountStore.clearDevice();
                    this.host.accountStore.clearAccounts();
                } else if(!loginError.isNetworkError()) {
                    this.tokenExpired = true;
                }

                throw loginError;
            }

            this.host.accountStore.saveLogin(loginResponse4.userId, this.username, loginResponse4.token, loginResponse4.loginType, loginResponse4.bindUserId, true, true);
            // Read after the save above, so the list includes this username's own record, which
            // the loop skips.
            ArrayList accounts = this.host.accountStore.getAccountsByUserId(loginResponse4.userId);
            if(accounts != null && accounts.size() != 0) {
                Iterator iterator = accounts.iterator();

                // Share the new token with the other accounts bound to the same uid
                while(iterator.hasNext()) {
                    AccountRecord record = (AccountRecord)iterator.next();
                    // Usernames compare case-insensitively. The account just saved and accounts
                    // without a token are skipped.
                    if(!record.username.equalsIgnoreCase(this.username) && record.token != null) {
                        // The other accounts go through the eight-argument saveLogin with a final
                        // false, unlike the own save above.
                        this.host.accountStore.saveLogin(loginResponse4.userId, record.username, loginResponse4.token, loginResponse4.loginType, loginResponse4.bindUserId, true, true, false);
                    }
                }
            }

            // Set only when a verify code was used and this username already had a token.
            // onLoginResult then starts an UrsLoginRevokeTokenTask for that earlier record.
            if(this.verifyCode != null && loginResponse3 != null && loginResponse3.token != null) {
                this.pendingAccount = loginResponse3;
            }
        }

        return (new TaskResult()).withData(loginResponse4);
    }

    /**
     * Turns a thrown LoginException into an error result, so onLoginResult always receives a
     * TaskResult; the Integer arguments are never read.
     */
    protected TaskResult loginInBackground(Integer... integers) {
        try {
            return this.doLogin();
        } catch (LoginException loginError) {
            return (new TaskResult()).withError(loginError.getErrorMessage());
        }
    }

    protected void onLoginResult(TaskResult result) {
        super.onPostExecute(result);
        // Always non-null here, because onPreExecute sets it before the background step. The
        // pending revocation below uses false, so the old token is removed by username only.
        this.progressDialog.dismissAllowingStateLoss();
        // Runs even when the host has finished, unlike the UI updates below.
        if(this.pendingAccount != null) {
            (new UrsLoginRevokeTokenTask(this.host, this.pendingAccount, this.currentAccount, false)).execute(new Void[0]);
        }

        // Every view update and the activity result are skipped once the host has finished.
        if(!this.host.isFinished()) {
            if(!result.success) {
                this.host.failReasonView.show(result.errorMessage, 2000);
                if(this.tokenExpired) {
                    // Reloaded while the old token is still stored; the revocation below runs
                    // later, in the background.
                    this.host.accounts = this.host.accountStore.getAccounts(1);
                    this.host.passwordInput.setText("");
                    // Uses the username as currently typed, not the copy captured in onPreExecute.
                    AccountRecord accountRecord = this.host.accountStore.getAccount(this.host.usernameInput.getText().toString(), 1);
                    // The revocation passes true, which clears the token from every record of that
                    // userId before a server revoke is considered.
                    if(accountRecord != null) {
                        (new UrsLoginRevokeTokenTask(this.host, accountRecord, this.host.accountStore.getAccountInfo(), true)).execute(new Void[0]);
                    }
                }
            } else {
                // The toast and the result both use the captured username and the device id
                // reloaded in doLogin.
                LoginDelegate.showWelcomeToast(this.host.activity, this.username, 1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Result extras are "0" device id, "1" uid and "2" token. "3" holds the bind user
                // id and is added only when present.
                bundle.putString("0", this.currentAccount.id);
                bundle.putString("1", ((LoginResponse)result.data).userId);
                bundle.putString("2", ((LoginResponse)result.data).token);
                if(((LoginResponse)result.data).bindUserId != null) {
                    bundle.putString("3", ((LoginResponse)result.data).bindUserId);
                }

                intent.putExtras(bundle);
                // Result code 0 with the bundle attached as data; finish then delivers it to the
                // caller.
                this.host.activity.setResult(0, intent);
                this.host.activity.finish();
            }

        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Callers must execute the task with an Integer[] so that this array cast succeeds.
        return this.loginInBackground((Integer[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // loginInBackground always returns a TaskResult, so this cast holds.
        this.onLoginResult((TaskResult)o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read on the UI thread; doLogin uses only these copies.
        this.username = this.host.usernameInput.getText().toString();
        this.password = this.host.passwordInput.getText().toString();
        this.verifyCode = this.host.encryptPassword(this.password);
        this.useSavedToken = this.host.isPasswordPlaceholderUnchanged();
        this.currentAccount = this.host.accountStore.getAccountInfo();
        // "window" is the value of Context.WINDOW_SERVICE, and the metrics are those of the
        // default display.
        DisplayMetrics packageInfo = new DisplayMetrics();
        ((WindowManager)this.host.activity.getSystemService("window")).getDefaultDisplay().getMetrics(packageInfo);
        // Screen size is always reported as short side x long side
        if(packageInfo.widthPixels < packageInfo.heightPixels) {
            // For example, a 1920x1080 landscape display gives "1080x1920".
            this.screenSize = packageInfo.widthPixels + "x" + packageInfo.heightPixels;
        } else {
            this.screenSize = packageInfo.heightPixels + "x" + packageInfo.widthPixels;
        }

        this.loginService = new LoginApi(this.host.activity, this.host.gameId);
        PackageManager packageManager = this.host.activity.getPackageManager();

        try {
            this.versionCode = packageManager.getPackageInfo(this.host.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException notFound) {
            // When the package cannot be looked up, -1 is sent to registerDevice as the version.
            this.versionCode = -1;
        }

        // Shown last, after all inputs are captured. onLoginResult dismisses it on every outcome.
        this.progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, this.host.resources.getString(R.string.netease_mpay__login_login_in_progress), null, false);
        this.progressDialog.showAllowStateLoss(this.host.activity.getSupportFragmentManager(), "progress_dialog");
    }
}
