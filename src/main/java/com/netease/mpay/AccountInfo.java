/*
 * A plain holder whose public String fields AccountStore writes and reads by reflection as one
 * JSON object.
 */
package com.netease.mpay;

/**
 * The device's credentials from its registration with the login server, kept by AccountStore.
 * imei is the telephony device id sent at login ("" when the phone gives none, null when it was
 * never read).
 */
public class AccountInfo {
    public String id;
    public String key;
    public String token;
    public String imei;
}
