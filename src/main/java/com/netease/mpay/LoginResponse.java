/*
 * Plain holder filled by LoginApi.toLoginResponse; loginType is 0 when the answer lacks
 * login_type, and string fields are null when missing.
 */
package com.netease.mpay;

/**
 * The answer to a URS or bind login: user id, token, login type (1 URS, 2 guest, 3 Weibo) and
 * the user id the account is bound to (null when none).
 */
public class LoginResponse {
    public String userId;
    public String token;
    public int loginType;
    public String bindUserId;
}
