/*
 * AccountStore persists exactly these public fields. Records are told apart by username, compared
 * case-insensitively, together with loginType.
 */
package com.netease.mpay;

/**
 * One kept account (login type 1 URS, 2 guest, 3 Weibo). token is null once it was removed;
 * valid turns false when the server found the token expired; loggedIn marks the account the game
 * is signed in with.
 */
public class AccountRecord {
    public String userId;
    public String username;
    public String token;
    public int loginType;
    public String bindUserId;
    public boolean valid;
    public boolean loggedIn;
}
