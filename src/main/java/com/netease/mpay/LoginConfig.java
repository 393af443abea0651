/*
 * A plain mutable holder with no logic: every field is public and is read and written directly by
 * other classes.
 */
package com.netease.mpay;

/**
 * The game's login configuration as AccountStore keeps it: copied from the server's
 * LoginConfigResponse by UserInfoAsyncTask, with the time it expires (expireTime, milliseconds). Until
 * the server has said otherwise, the guest and Weibo logins are on.
 */
public class LoginConfig {
    /**
     * Nothing in this class compares the time or updates expired from it; both are set from
     * outside.
     */
    public long expireTime;
    /**
     * Set independently of expireTime; nothing here links the two, so code that changes one must
     * decide the other itself.
     */
    public boolean expired;
    /**
     * From here on the field names match those of LoginConfigResponse, which lacks expireTime and
     * expired and adds configTtl, the five *New flags and the prompt settings.
     */
    public boolean guestLoginEnabled = true;
    /**
     * The remaining flags default to false and the addresses to null until a configuration is
     * copied in.
     */
    public boolean mobileLoginEnabled;
    public boolean emailLoginEnabled;
    public boolean qqLoginEnabled;
    public boolean weiboLoginEnabled = true;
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
}
