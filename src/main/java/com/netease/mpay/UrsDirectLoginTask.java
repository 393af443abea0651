/*
 * Login task for the URS page, whose three stages share the instance fields. onPreExecute
 * snapshots the typed username and password, the encoded password, the auto-fill state, the stored
 * device record, the screen size and the app version, then shows a progress dialog. doInBackground
 * registers or updates the device, then logs in either by the stored token or by password.
 * onPostExecute dismisses the dialog, starts any token revocation, and then either updates the
 * page or finishes the activity. needsRetry and pendingAccount are written only in the background
 * and read only afterwards in onLoginResult.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.Encoder;

import java.util.ArrayList;

/**
 * Runs one login off the UI thread. onPreExecute copies the form values first, so the background
 * step never reads views.
 */
class UrsDirectLoginTask extends AsyncTask<Integer, Void, TaskResult> {
    final UrsLoginPage loginPage;
    /**
     * The app's own versionCode, or -1 when it cannot be read; it is used only by registerDevice.
     */
    int versionCode;
    String password;
    String encryptedPassword;
    /**
     * Always short side by long side in pixels, for example "720x1280".
     */
    String screenSize;
    LoginApi loginApi;
    /**
     * Set by an expired token or by any password failure that is neither a network nor a device
     * error. onLoginResult then reloads accounts, empties the password field and revokes the
     * stored token.
     */
    boolean needsRetry = false;
    String username;
    /**
     * The device record: id and key identify the device to LoginApi. Its token field is what
     * saveDevice stored in the device-secret position, as the IMEI-only update below shows. It is
     * replaced after any registration.
     */
    AccountInfo account;
    /**
     * The earlier record of this username whose token a password login replaced; onLoginResult
     * revokes it by username.
     */
    AccountRecord pendingAccount = null;
    boolean isTokenLogin = false;
    com.netease.mpay.widget.ProgressDialogFragment progressDialog;
    
    UrsDirectLoginTask(UrsLoginPage loginPage) {
        this.loginPage = loginPage;
    }

    /**
     * Registers the device if no complete device record exists, then either checks the saved token
     * or sends the password. Password failures are thrown as LoginException; a failed token check
     * comes back as an error result.
     */
    private TaskResult login() throws LoginException {

        // Any missing device field forces a fresh registration. A record that lacks only the IMEI
        // is saved again with its existing keys.
        if (account == null || account.key == null || account.id == null) {
            // Sent as an empty string rather than null when telephony gives no device id.
            String imei = "";
            TelephonyManager telephonyManager = ((TelephonyManager) loginPage.activity.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                imei = telephonyManager.getDeviceId();
            }

            // The DeviceIdProvider id is encoded before it is sent. A LoginException thrown here
            // aborts the login before anything is saved, and loginInBackground turns it into an
            // error result.
            DeviceLoginTicket deviceLoginTicket = loginApi.registerDevice(versionCode, Encoder.encode(DeviceIdProvider.getDeviceId(loginPage.activity)), Build.MODEL, Build.VERSION.SDK_INT, screenSize, imei);
            loginPage.accountStore.saveDevice(deviceLoginTicket.deviceId, deviceLoginTicket.deviceKey, deviceLoginTicket.deviceSecret, imei);
        } else if (account.imei == null) {
            String imei = "";
            TelephonyManager telephonyManager = ((TelephonyManager) loginPage.activity.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                imei = telephonyManager.getDeviceId();
            }
            // Only the IMEI was missing, so the existing id, key and secret are written back
            // together with it, without any server call.
            loginPage.accountStore.saveDevice(account.id, account.key, account.token, imei);
        }
        // Read again so account holds what was just saved; the calls below use its deviceId and
        // deviceKey.
        account = loginPage.accountStore.getAccountInfo();

        // This username's stored record of type 1, or null when none is saved; a null record
        // always leads to the password path.
        AccountRecord record = loginPage.accountStore.getAccount(username, 1);
        LoginResponse response;

        // The token path is taken only when the password field still held the auto-filled value
        // and a token is stored for this username.
        if (record != null && record.token != null && isTokenLogin) {
            // Validates against the device id just reloaded, not the one captured in onPreExecute.
            if (loginApi.validateToken(record.userId, account.id, record.token, record.username, record.loginType)) {
                response = new LoginResponse();
                response.token = record.token;
                response.userId = record.userId;
                response.loginType = record.loginType;
                response.bindUserId = record.bindUserId;
                loginPage.accountStore.saveLogin(record.userId, username, response.token, response.loginType, response.bindUserId, true, true);
            } else {
                // An expired token sets needsRetry, so onLoginResult reloads accounts and clears
                // the password field.
                needsRetry = true;
                return new TaskResult().withError(loginPage.resources.getString(com.netease.mpay.widget.R.string.netease_mpay__login_login_failed_token_expired));
            }
        } else {
            try {
                // Sends the device id and key, the encoded password from onPreExecute, the stored
                // IMEI, and Encoder.encode of the plain password.
                response = loginApi.login(account.id, account.key, username, encryptedPassword, account.imei, Encoder.encode(password));
            } catch(LoginException e) {
                // An invalid device drops the stored device and all accounts, so the next attempt
                // registers again. Network errors leave needsRetry false; other failures set it.
                // The exception is rethrown in every case.
                if(e.isDeviceInvalid()) {
                    loginPage.accountStore.clearDevice();
                    loginPage.accountStore.clearAccounts();
                } else if (!e.isNetworkError()) {
                    needsRetry = true;
                }
                throw e;
            }
            
            // The own record is saved first; the loop below then skips it by a case-insensitive
            // name match, so "User@x" and "user@x" are treated as one account and not saved twice.
            loginPage.accountStore.saveLogin(response.userId, username, response.token, response.loginType, response.bindUserId, true, true);
            // Other usernames under the same userId that still hold a token are given the new
            // token too.
            ArrayList<AccountRecord> previousAccounts = loginPage.accountStore.getAccountsByUserId(response.userId);
            if(previousAccounts != null && previousAccounts.size() != 0) {
                for(AccountRecord savedRecord : previousAccounts) {
                    if(!savedRecord.username.equalsIgnoreCase(username) && savedRecord.token != null) {
                        // The other accounts go through the eight-argument saveLogin with a final
                        // false, unlike the own save above.
                        loginPage.accountStore.saveLogin(response.userId, savedRecord.username, response.token, response.loginType, response.bindUserId, true, true, false);
                    }
                }
            }
            // A typed password on an account that already had a token: the old record is passed to
            // RevokeTokenTask once the result is delivered.
            if(encryptedPassword != null && record != null && record.token != null) {
                // onLoginResult revokes this record's old token once the result reaches the UI
                // thread.
                pendingAccount = record;
            }
        }

        return new TaskResult().withData(response);
    }

    /**
     * Turns a thrown LoginException into an error result, so onPostExecute always gets a
     * TaskResult.
     */
    protected TaskResult loginInBackground(Integer... params) {
        TaskResult result;
        
        try {
            result = login();
        } catch (LoginException e) {
            result = new TaskResult().withError(e.getErrorMessage());
        }
        return result;
    }

    /**
     * Runs on the UI thread. The dialog is dismissed and any pending RevokeTokenTask started even if the
     * page has already finished.
     */
    protected void onLoginResult(TaskResult result) {
        super.onPostExecute(result);
        // Always non-null here, because onPreExecute, which sets it, runs before onPostExecute on
        // the same task.
        progressDialog.dismissAllowingStateLoss();
        if (pendingAccount != null) {
            // false makes RevokeTokenTask remove the old token by username only, using the device
            // record reloaded in the background.
            new RevokeTokenTask(loginPage, pendingAccount, account, false).execute();
        }
        
		// The revocation above starts even when the page is gone; everything below touches views,
		// so it is skipped.
		if(loginPage.isFinished()) {
            return;
        }

        if (!result.success) {
            loginPage.failReasonView.show(result.errorMessage, 2000);
            // After a retryable failure the account list is reloaded, and RevokeTokenTask runs for the
            // typed username if a record is stored for it.
            if (needsRetry) {
                loginPage.accounts = loginPage.accountStore.getAccounts(1);
                loginPage.passwordInput.setText("");
                // The username is read from the field again rather than taken from the username
                // copy, so the revocation targets whatever is typed now.
                AccountRecord record = loginPage.accountStore.getAccount(loginPage.ursInput.getText().toString(), 1);
                if (record != null) {
                    // true clears the token from every record of that user id before deciding
                    // whether to revoke it on the server.
                    new RevokeTokenTask(loginPage, record, loginPage.accountStore.getAccountInfo(), true).execute();
                }
            }
        } else {
            LoginDelegate.showWelcomeToast(loginPage.activity, username, 1);

            // Login type 1 is passed together with the device id captured in account and the uid,
            // token and bind id from the response.
            loginPage.callback.onLoginSuccess(new User(account.id, ((LoginResponse) result.data).userId, ((LoginResponse) result.data).token, 1, ((LoginResponse) result.data).bindUserId));
            loginPage.activity.finish();
        }

    }
    
    @Override
    protected TaskResult doInBackground(Integer... params) {

        // The Integer parameters are passed along but never read.
        return loginInBackground(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        onLoginResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read here on the UI thread; doInBackground uses only these copies.
        username = loginPage.ursInput.getText().toString();
        password = loginPage.passwordInput.getText().toString();
        // May be null; login queues a revocation of the old token only when it is not.
        encryptedPassword = loginPage.encodePassword(password);
        isTokenLogin = loginPage.isPasswordAutoFilled();
        // login registers the device if this record, or its id or key, is null.
        account = loginPage.accountStore.getAccountInfo();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) loginPage.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Always the shorter side first, so 1080x1920 is sent in both portrait and landscape.
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            // For example, a 1920x1080 landscape display gives "1080x1920".
            screenSize = "" + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
        } else {
            screenSize = "" + displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
        }
        
        loginApi = new LoginApi(loginPage.activity, loginPage.gameId);
        
        PackageManager manager = loginPage.activity.getPackageManager();
        PackageInfo info = null;
		try {
			info = manager.getPackageInfo(loginPage.activity.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			// -1 when the app's own package info can't be found.
			versionCode = -1;
		}
		
		progressDialog = com.netease.mpay.widget.ProgressDialogFragment.newInstance(
                com.netease.mpay.widget.R.layout.netease_mpay__login_progress_dialog,
                com.netease.mpay.widget.R.id.netease_mpay__login_text,
                loginPage.resources.getString(com.netease.mpay.widget.R.string.netease_mpay__login_login_in_progress),
                null, false);
        // Shown last, once every input has been read; onLoginResult dismisses it on every outcome.
        progressDialog.showAllowStateLoss(loginPage.activity.getSupportFragmentManager(), "progress_dialog");
    }
}
