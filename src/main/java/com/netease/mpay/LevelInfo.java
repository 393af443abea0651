/*
 * Plain holder filled by LoginApi.getLevelInfo; both fields are null when the server leaves their
 * members out.
 */
package com.netease.mpay;

/**
 * A user's points score and the address of the VIP level icon.
 */
public class LevelInfo {
    public String score;
    public String vipIconUrl;
}
