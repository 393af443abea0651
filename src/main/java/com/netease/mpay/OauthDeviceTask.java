package com.netease.mpay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.Encoder;

/**
 * Registers this device at the login server and keeps it, for the OAuth page when no device is
 * kept yet: the other sign-ins register first too, and an account's token is checked with the
 * device. A failure is only logged.
 */
class OauthDeviceTask extends AsyncTask<Void, Void, Void> {
    final Activity activity;
    final String gameId;

    OauthDeviceTask(Activity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
        String imei = DeviceIdProvider.getImei(activity);
        try {
            DeviceLoginTicket ticket = new LoginApi(activity, gameId).registerDevice(versionCode,
                    Encoder.encode(DeviceIdProvider.getDeviceId(activity)), Build.MODEL, Build.VERSION.SDK_INT,
                    DeviceIdProvider.getScreenSize(activity), imei);
            new AccountStore(activity).saveDevice(ticket.deviceId, ticket.deviceKey, ticket.deviceSecret, imei);
        } catch (LoginException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }
}
