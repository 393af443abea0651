package com.netease.mpay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.netease.mpay.widget.CryptoUtils;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.MessageDialogFragment;
import com.netease.mpay.widget.R;

/**
 * Runs the bind login in three steps. onPreExecute reads the inputs and shows progress on the UI
 * thread, doInBackground calls the server, and onPostExecute finishes the activity with a result.
 */
class LoginTask4 extends AsyncTask<Integer, Integer, TaskResult> {
    final BindLoginHandler controller;
    /**
     * Set when the bind token is missing or the server reports an expired login. A failure then
     * finishes the activity with code 3 instead of leaving it open.
     */
    private boolean sessionExpired = false;
    AccountInfo credential;
    String username;
    String password;
    String encryptedPassword;
    String deviceId;
    int appVersionCode;
    LoginApi sessionManager;
    MessageDialogFragment progressDialog;

    LoginTask4(BindLoginHandler controller) {
        this.controller = controller;
    }

    private TaskResult performLogin() throws LoginException {
        LoginResponse response;

        // Login requires loginState 2 and a non-null bind token. Otherwise it fails early as
        // expired.
        if (controller.bindInfo.loginState != 2 || controller.bindInfo.token == null) {
            sessionExpired = true;
            throw new LoginException(controller.resources.getString(R.string.netease_mpay__login_bind_login_failed_login_expired));
        }
        // Register the device when no complete device credential is stored yet
        if (this.credential == null || this.credential.key == null || this.credential.id == null) {
            String publicKey = DeviceUtils.getPublicKey(controller.activity);
            DeviceLoginTicket dlt = this.sessionManager.registerDevice(this.appVersionCode, CryptoUtils.hash(DeviceUtils.getHardwareId(controller.activity)), Build.MODEL, Build.VERSION.SDK_INT, this.deviceId, publicKey);
            controller.storage.saveDevice(dlt.id, dlt.key, dlt.token, publicKey);
        } else if (this.credential.publicKey == null) {
            // A stored device that has no public key gets one saved, keeping its id, key and
            // token.
            String publicKey = DeviceUtils.getPublicKey(controller.activity);
            controller.storage.saveDevice(this.credential.id, this.credential.key, this.credential.token, publicKey);
        }
        // The device is reloaded so that the login below uses whatever was just saved.
        this.credential = controller.storage.getDevice();

        try {
            response = this.sessionManager.login(this.credential.id, this.credential.key, this.username, this.encryptedPassword, this.credential.publicKey, CryptoUtils.digestPassword(this.password), controller.bindInfo.uid, controller.bindInfo.token);
        } catch (LoginException ex) {
            // An invalid device clears the stored device and session, so the next attempt
            // registers again.
            if (ex.isDeviceInvalid()) {
                controller.storage.clearDevice();
                controller.storage.clearSession();
            } else if (ex.isLoginExpired()) {
                sessionExpired = true;
            }
            // The exception is rethrown so that loginInBackground turns it into an error result
            // with its message.
            throw ex;
        }

        // These saves happen only after the server accepted the login. The commit follows both of
        // them.
        controller.storage.saveLogin(response.userId, this.username, response.token, response.ticket, response.extra, true, true);
        controller.storage.saveBindInfo(controller.bindInfo.account, controller.bindInfo.loginState, controller.bindInfo.token);
        controller.storage.commit();

        // After a successful bind, any BindStorage entry for this game is removed.
        if (BindStorage.isSupported()) {
            BindStorage bindStorage = new BindStorage(controller.activity);
            if (bindStorage.get(controller.gameId) != null) {
                bindStorage.remove(controller.gameId);
            }
        }
        return new TaskResult().withData(response);
    }

    protected TaskResult loginInBackground(Integer... params) {
        TaskResult result;
        try {
            result = this.performLogin();
        } catch (LoginException e) {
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
        if (!controller.isClosed()) {
            if (!result.success) {
                controller.toaster.show(result.errorMessage, 2000);
                if (sessionExpired) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("4", controller.bindInfo.uid);
                    intent.putExtras(bundle);

                    // Result code 3 carries the uid under key "4", the same key the success bundle
                    // uses.
                    controller.activity.setResult(3, intent);
                    controller.activity.finish();
                }
            } else {
                LoginDelegate.showWelcomeToast(controller.activity, this.username, 1);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("0", this.credential.id);
                bundle.putString("1", ((LoginResponse) result.data).userId);
                bundle.putString("2", ((LoginResponse) result.data).token);
                // Key "3" is present only when the response has extra data.
                if (((LoginResponse) result.data).extra != null) {
                    bundle.putString("3", ((LoginResponse) result.data).extra);
                }
                bundle.putString("4", controller.bindInfo.uid);
                intent.putExtras(bundle);

                controller.activity.setResult(0, intent);
                controller.activity.finish();
            }
        }
    }

    @Override
    protected TaskResult doInBackground(Integer... params) {
        return this.loginInBackground(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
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
        this.credential = controller.storage.getDevice();
        this.deviceId = DeviceUtils.getDeviceId(controller.activity);
        this.sessionManager = new LoginApi(controller.activity, controller.gameId);
        PackageManager packageManager = controller.activity.getPackageManager();
        try {
            // versionCode falls back to -1 when the package lookup fails.
            this.appVersionCode = packageManager.getPackageInfo(controller.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            this.appVersionCode = -1;
        }
        this.progressDialog = MessageDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, controller.resources.getString(R.string.netease_mpay__login_bind_login_in_progress), null, false);
        progressDialog.showAllowStateLoss(controller.activity.getSupportFragmentManager(), "progress_dialog");
    }
}
