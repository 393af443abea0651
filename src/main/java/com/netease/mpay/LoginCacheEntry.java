/*
 * Plain pair of a game id and a guest login token, with no behaviour of its own.
 */
package com.netease.mpay;

/**
 * A guest login token kept on external storage under a game id (key), so it outlives the app.
 */
public class LoginCacheEntry {
    public String key;
    public String loginToken;
}
