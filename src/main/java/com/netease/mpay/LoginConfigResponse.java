/*
 * Plain data with one rule that matters: LoginApi.queryUserInfo fills it by reflection over its
 * public fields, so each Java field name is the exact JSON member name, in camelCase unlike the
 * snake_case members of other answers, and each field's type picks the getter used.
 */
package com.netease.mpay;

/**
 * The game's login configuration as the server gives it: which sign-in ways and tools are on,
 * the pages they open, how long the configuration holds (configTtl, seconds) and the prompts to
 * show (each with a version; bindMobilePromptTtl in seconds), and which points-center tools have
 * something new. LoginApi fills each field from the answer's member of the same name.
 */
public class LoginConfigResponse {
    /**
     * Members absent from the answer keep Java defaults, false, 0 or null, since the class itself
     * sets none.
     */
    public long configTtl;
    public boolean guestLoginEnabled;
    public boolean mobileLoginEnabled;
    public boolean emailLoginEnabled;
    public boolean qqLoginEnabled;
    public boolean weiboLoginEnabled;
    public boolean wechatLoginEnabled;
    public boolean helpEnabled;
    public String helpUrl;
    public boolean registerEnabled;
    public String registerUrl;
    public boolean forgetPasswordEnabled;
    public String forgetPasswordUrl;
    public String mobileLoginUrl;
    public String emailLoginUrl;
    public String qqLoginUrl;
    public String weiboLoginUrl;
    public String wechatLoginUrl;
    public String userAgreementUrl;
    public String privacyPolicyUrl;
    public String customerServiceUrl;
    public String announcementUrl;
    public String feedbackUrl;
    public String accountCenterUrl;
    public String changePasswordUrl;
    public String securityCenterUrl;
    public String realNameUrl;
    public String bindMobileUrl;
    public String bindEmailUrl;
    public boolean switchAccountEnabled;
    public boolean floatingWindowEnabled;
    public boolean logoutEnabled;
    public boolean shareEnabled;
    public boolean payEnabled;
    public String rechargeUrl;
    public String serviceHotline;
    public String phoneRegisterUrl;
    public String ursRegisterUrl;
    public boolean forumEnabled;
    public String forumUrl;
    public String forumTitle;
    public boolean pointsAvailable;
    public String pointsRuleUrl;
    public String guestPointsRuleUrl;
    public boolean giftEnabled;
    public boolean taskEnabled;
    public boolean inviteEnabled;
    public boolean gameEnabled;
    /**
     * These five flags have no counterpart in LoginConfig.
     */
    public boolean pointsNew;
    public boolean giftNew;
    public boolean taskNew;
    public boolean inviteNew;
    public boolean gameNew;

    /**
     * A new field must be boolean, int, long or String, since LoginApi sets every other type from
     * the member's text; renaming a field changes which member it reads.
     */
    public boolean bindMobilePromptEnabled;
    /**
     * A version that is not a number makes getInt throw, which fails the whole configuration
     * request.
     */
    public int bindMobilePromptVersion;
    /**
     * Read with getLong, so a fractional value such as 86400.5 is truncated to 86400.
     */
    public long bindMobilePromptTtl;
    public boolean realNamePromptEnabled;
    public int realNamePromptVersion;
    public boolean guestUpgradePromptEnabled;
    public int guestUpgradePromptVersion;
    public boolean passwordPromptEnabled;
    public int passwordPromptVersion;
    public boolean noticePromptEnabled;
    public int noticePromptVersion;
}
