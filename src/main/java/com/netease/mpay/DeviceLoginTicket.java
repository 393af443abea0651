/*
 * Plain holder that LoginApi.registerDevice fills from the answer; a field stays null when its
 * member is missing.
 */
package com.netease.mpay;

/**
 * The credentials the server gives a device when it registers.
 */
public class DeviceLoginTicket {
    public String deviceId;
    public String deviceKey;
    public String deviceSecret;
}
