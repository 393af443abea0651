package com.netease.mpay;

import java.io.Serializable;

/**
 * The game's settings for the screens. It travels in the intents that open them.
 */
public class MpayConfig implements Serializable {

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE fixes the screens to that
     * orientation; any other value leaves it free.
     */
    public int mScreenOrientation;

    /**
     * Sign-in channels the game turns off, added together: 1 no guest login, 2 no Weibo login.
     */
    public int mLoginOptions;

    /**
     * Replaces MpayLoginActionBarActivity when not null (a subclass the game declares in its
     * manifest).
     */
    public Class<?> mCustomActionBarActivityClass;
}
