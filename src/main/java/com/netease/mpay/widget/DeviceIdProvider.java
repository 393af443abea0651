/*
 * Three independent static lookups, each read fresh from the context's system services on every
 * call with nothing cached; the two id getters turn a missing id into an empty string instead of
 * null.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * What device registration sends about this device: its id (the system's ANDROID_ID, sent
 * encoded), its telephony id and its screen size.
 */
public class DeviceIdProvider {

    /**
     * The system's ANDROID_ID, or "" when the system gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The telephony device id, or "" when telephony gives none.
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony id is read twice, once for the null check and once for the result.
        if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
            return telephonyManager.getDeviceId();
        }
        return "";
    }

    /**
     * "shorter side x longer side" in pixels, for example "1080x1920" in either orientation.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // When width equals height the second branch runs; for 1080 by 1080 it returns "1080x1080"
        // either way.
        if (dm.widthPixels < dm.heightPixels) {
            return dm.widthPixels + "x" + dm.heightPixels;
        }
        return dm.heightPixels + "x" + dm.widthPixels;
    }
}
