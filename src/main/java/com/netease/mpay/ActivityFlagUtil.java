/*
 * Static helpers that combine the game's bit flags with the server's LoginConfig. A channel counts
 * as off when either source disables it, and canShowAllButtons is the logical AND of the two
 * channel checks.
 */
package com.netease.mpay;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Turns the game's settings into what the screens show: the requested orientation, and which
 * sign-in channels the login screen offers. A channel is off when the game's
 * MpayConfig.mLoginOptions turns it off (1 guest, 2 Weibo) or when the server's LoginConfig (kept
 * by UserInfoAsyncTask) does not enable it.
 */
class ActivityFlagUtil {

    /**
     * MpayConfig.mScreenOrientation (Configuration.ORIENTATION_*) to the value for
     * Activity.setRequestedOrientation.
     */
    static int toScreenOrientation(int orientation) {
        // Any other value, such as ORIENTATION_UNDEFINED, leaves the orientation to the system.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * True when the guest login is off.
     */
    static Boolean canShowCloseButton(int loginOptions, LoginConfig loginConfig) {
        // Only bit 0 of loginOptions is tested. Example: loginOptions 3 with guest login enabled
        // still yields true, because the bit is set.
        return (loginOptions & 1) != 0 || !loginConfig.guestLoginEnabled;
    }

    /**
     * True when the Weibo login is off.
     */
    static Boolean canShowBackButton(int loginOptions, LoginConfig loginConfig) {
        // Only bit 1 (value 2) is tested. Example: loginOptions 1 with weiboLoginEnabled false
        // yields true from the configuration alone.
        return (loginOptions & 2) != 0 || !loginConfig.weiboLoginEnabled;
    }

    /**
     * True when only the URS login is left (guest and Weibo both off): the login screen then opens
     * the URS login page directly.
     */
    static Boolean canShowAllButtons(int loginOptions, LoginConfig loginConfig) {
        return canShowCloseButton(loginOptions, loginConfig) && canShowBackButton(loginOptions, loginConfig);
    }
}
