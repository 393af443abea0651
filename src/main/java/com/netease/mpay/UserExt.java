/*
 * Adds one field to User; the constructor hands the first five arguments to User's constructor and
 * stores username as given, null included.
 */
package com.netease.mpay;

/**
 * A User from the background sign-in (BackgroundLoginDelegate), with the account's display name that the
 * sign-in page returns under "6".
 */
public class UserExt extends User {
    public String username;

    public UserExt(String deviceId, String userId, String token, int loginType, String bindUserId, String username) {
        super(deviceId, userId, token, loginType, bindUserId);
        this.username = username;
    }
}
