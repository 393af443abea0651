package com.netease.mpay;

/**
 * The guest login token the server gave this device, sent again at the next guest login.
 */
public class TokenRecord {
    public String loginToken;
}
