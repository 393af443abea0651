/*
 * A holder with public fields and no constructor, so a new instance starts with every prompt off,
 * every version 0, the expire time 0 and every badge false until the caller fills it in.
 */
package com.netease.mpay;

/**
 * Per-device prompt settings taken over from the server (each prompt's on/off and version,
 * bindMobilePromptExpireTime in milliseconds) and the points center's "new" badges.
 */
public class UserFlags {
    public boolean bindMobilePromptEnabled;
    public int bindMobilePromptVersion;
    public long bindMobilePromptExpireTime;
    public boolean realNamePromptEnabled;
    public int realNamePromptVersion;
    public boolean guestUpgradePromptEnabled;
    public int guestUpgradePromptVersion;
    public boolean passwordPromptEnabled;
    public int passwordPromptVersion;
    public boolean noticePromptEnabled;
    public int noticePromptVersion;
    public boolean pointsNew;
    public boolean giftNew;
    public boolean taskNew;
    public boolean inviteNew;
    public boolean gameNew;
}
