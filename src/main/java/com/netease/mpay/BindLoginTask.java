/*
 * Performs the guest-to-URS bind off the UI thread for BindLoginHandler. onPreExecute takes a
 * snapshot of the inputs, the stored device and the app version. performLogin makes sure a device
 * is registered, calls LoginApi.login with the guest's user id and token, and then rewrites
 * AccountStore and BindStorage. handleResult turns the TaskResult into a toast or an activity
 * result. Apart from the result, sessionExpired is the only state the background step hands to the
 * UI step.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

/**
 * Runs the bind login in three steps. onPreExecute reads the inputs and shows progress on the UI
 * thread, doInBackground calls the server, and onPostExecute finishes the activity with a result.
 */
class BindLoginTask extends AsyncTask<Integer, Integer, TaskResult> {
    final BindLoginHandler controller;
    /**
     * Set when the bind token is missing or the server reports an expired login. A failure then
     * finishes the activity with code 3 instead of leaving it open.
     */
    private boolean sessionExpired = false;
    /**
     * The stored device. performLogin replaces it with a fresh read after any save.
     */
    AccountInfo credential;
    String username;
    String password;
    /**
     * Computed from password by BindLoginHandler.encryptPassword. Both forms go to the server, the
     * plain one through Encoder.encode.
     */
    String encryptedPassword;
    String deviceId;
    int appVersionCode;
    LoginApi sessionManager;
    /**
     * Created and shown in onPreExecute and dismissed in handleResult, so handleResult depends on
     * onPreExecute having run.
     */
    ProgressDialogFragment progressDialog;

    BindLoginTask(BindLoginHandler controller) {
        this.controller = controller;
    }

    private TaskResult performLogin() throws LoginException {
        LoginResponse response;

        // Login requires a guest account (login type 2) with a non-null token. Otherwise it fails
        // early as expired.
        if (controller.bindInfo.loginType != 2 || controller.bindInfo.token == null) {
            sessionExpired = true;
            throw new LoginException(controller.resources.getString(R.string.netease_mpay__login_bind_login_failed_login_expired));
        }
        // Register the device when no complete device credential is stored yet
        if (this.credential == null || this.credential.key == null || this.credential.id == null) {
            // The value from getImei serves as the device's public key, both for registration and
            // for the stored record.
            String publicKey = DeviceIdProvider.getImei(controller.activity);
            // Registration takes appVersionCode, the encoded device id, the model, the SDK level,
            // the deviceId field and the public key; the returned ids are saved before the login.
            DeviceLoginTicket dlt = this.sessionManager.registerDevice(this.appVersionCode, Encoder.encode(DeviceIdProvider.getDeviceId(controller.activity)), Build.MODEL, Build.VERSION.SDK_INT, this.deviceId, publicKey);
            controller.storage.saveDevice(dlt.deviceId, dlt.deviceKey, dlt.deviceSecret, publicKey);
        } else if (this.credential.imei == null) {
            // A stored device that has no public key gets one saved, keeping its id, key and
            // token.
            String publicKey = DeviceIdProvider.getImei(controller.activity);
            controller.storage.saveDevice(this.credential.id, this.credential.key, this.credential.token, publicKey);
        }
        // The device is reloaded so that the login below uses whatever was just saved.
        this.credential = controller.storage.getAccountInfo();

        try {
            // Login sends the device id and key, the URS username with both password forms, the
            // device public key, and the guest's user id and token that name the account being
            // bound.
            response = this.sessionManager.login(this.credential.id, this.credential.key, this.username, this.encryptedPassword, this.credential.imei, Encoder.encode(this.password), controller.bindInfo.userId, controller.bindInfo.token);
        } catch (LoginException ex) {
            // An invalid device clears the stored device and session, so the next attempt
            // registers again.
            if (ex.isDeviceInvalid()) {
                controller.storage.clearDevice();
                controller.storage.clearAccounts();
            } else if (ex.isLoginExpired()) {
                sessionExpired = true;
            }
            // The exception is rethrown so that loginInBackground turns it into an error result
            // with its message.
            throw ex;
        }

        // These changes happen only after the server accepted the login: the new account is saved
        // and the guest account it was bound from is removed.
        controller.storage.saveLogin(response.userId, this.username, response.token, response.loginType, response.bindUserId, true, true);
        // The guest is matched by the username and login type held in bindInfo.
        controller.storage.removeAccount(controller.bindInfo.username, controller.bindInfo.loginType);

        // After a successful bind, any BindStorage entry for this game is removed.
        if (BindStorage.isEnabled()) {
            BindStorage bindStorage = new BindStorage(controller.activity);
            // Checking with find first means remove rewrites the file only when an entry exists.
            if (bindStorage.find(controller.gameId) != null) {
                bindStorage.remove(controller.gameId);
            }
        }
        // The LoginResponse travels in the result's data for handleResult to unpack.
        return new TaskResult().withData(response);
    }

    protected TaskResult loginInBackground(Integer... params) {
        TaskResult result;
        try {
            result = this.performLogin();
        } catch (LoginException e) {
            // Only LoginException is caught; sessionExpired keeps whatever performLogin set before
            // it threw.
            result = new TaskResult().withError(e.getErrorMessage());
        }
        return result;
    }

    protected void handleResult(TaskResult result) {
        super.onPostExecute(result);
        // Dismissal allows state loss because the activity may already have saved its state when
        // the task ends.
        progressDialog.dismissAllowingStateLoss();

        // All UI work is skipped if the handler closed while the task was running.
        if (!controller.isFinished()) {
            if (!result.success) {
                // The error shows in every failed case; only an expired session also closes the
                // activity.
                controller.toaster.show(result.errorMessage, 2000);
                if (sessionExpired) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("4", controller.bindInfo.userId);
                    intent.putExtras(bundle);

                    // Result code 3 carries the uid under key "4", the same key the success bundle
                    // uses.
                    controller.activity.setResult(3, intent);
                    controller.activity.finish();
                }
            } else {
                // The welcome toast shows before the result is set and the activity finishes.
                LoginDelegate.showWelcomeToast(controller.activity, this.username, 1);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Key 0 is the device id from the credential reloaded in performLogin, not the one
                // read in onPreExecute.
                bundle.putString("0", this.credential.id);
                bundle.putString("1", ((LoginResponse) result.data).userId);
                bundle.putString("2", ((LoginResponse) result.data).token);
                // Key "3" is present only when the response has extra data.
                if (((LoginResponse) result.data).bindUserId != null) {
                    bundle.putString("3", ((LoginResponse) result.data).bindUserId);
                }
                bundle.putString("4", controller.bindInfo.userId);
                intent.putExtras(bundle);

                controller.activity.setResult(0, intent);
                controller.activity.finish();
            }
        }
    }

    @Override
    protected TaskResult doInBackground(Integer... params) {
        // Runs on a worker thread. loginInBackground turns every LoginException into a TaskResult,
        // so each outcome reaches onPostExecute.
        return this.loginInBackground(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        // Runs on the UI thread and hands the result to handleResult.
        this.handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Inputs and device state are captured here on the UI thread. The background step uses
        // only these fields.
        this.username = controller.usernameEditText.getText().toString();
        this.password = controller.passwordEditText.getText().toString();
        this.encryptedPassword = controller.encryptPassword(this.password);
        this.credential = controller.storage.getAccountInfo();
        this.deviceId = DeviceIdProvider.getScreenSize(controller.activity);
        // Each task makes a new LoginApi, bound to the handler's game id.
        this.sessionManager = new LoginApi(controller.activity, controller.gameId);
        PackageManager packageManager = controller.activity.getPackageManager();
        try {
            // versionCode falls back to -1 when the package lookup fails.
            this.appVersionCode = packageManager.getPackageInfo(controller.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            this.appVersionCode = -1;
        }
        this.progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, controller.resources.getString(R.string.netease_mpay__login_bind_login_in_progress), null, false);
        // The dialog is shown last, after all inputs are read; handleResult dismisses it whatever
        // the outcome.
        progressDialog.showAllowStateLoss(controller.activity.getSupportFragmentManager(), "progress_dialog");
    }
}
