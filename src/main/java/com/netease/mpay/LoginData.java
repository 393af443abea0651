/*
 * Plain holder filled by LoginApi's guest login; string fields are null when missing and type is 0
 * when login_type is missing.
 */
package com.netease.mpay;

/**
 * The answer to a guest login: the account, its token, and the login token that signs the same
 * guest in again later.
 */
public class LoginData {
    public String userId;
    public String username;
    public String token;
    public int type;
    public String loginToken;
}
