/*
 * A holder of public, mutable fields with no checks: the constructor copies its five arguments as
 * given, so null or empty values pass through unchanged.
 */
package com.netease.mpay;

/**
 * The signed-in account handed to the game: device id, user id, token, login type (1 URS,
 * 2 guest, 3 Weibo) and the user id a guest account is bound to (null when none).
 */
public class User {
    public String deviceId;
    public String userId;
    public String token;
    public int loginType;
    public String bindUserId;

    public User(String deviceId, String userId, String token, int loginType, String bindUserId) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
        this.bindUserId = bindUserId;
    }
}
