/*
 * Holds the settings for social login and sharing. The Sina permission scope and redirect URL are
 * static, so every instance shares them. The endpoint URLs, client credentials and per-platform
 * app keys are public instance fields that callers read and overwrite directly.
 */
package com.calnovia.libumengshare;

public class AuthShareConfig
{
	/**
	 * The comma-separated scope list is built by joining string parts at compile time.
	 */
	public static final String mSinaScope = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/**
	 * Not final, so a reassignment changes it for every instance.
	 */
	public static String mSinaRedirectUrl = "http://sns.whalecloud.com/sina2/callback";
    
    /**
     * No constructor sets these endpoint and credential fields, so they stay null until a caller
     * assigns them.
     */
    public String AuthroizeUrl;
    public String UserInfoUrl;
    public String EditUserInfoUrl;
    public String accessTokenUrl;
    public String smsUrl;
    public String registUrl;
    public String bindUrlPhone;
    public String bindUrlWX;
    public String bindUrlSINA;
    public String bindUrlQQ;
    public String clientId;
    public String clientSecret;
    
	public  String mQQAppId = "YOUR_QQ_APP_ID";

	public  String mQQAppKey = "YOUR_QQ_APP_KEY";

	public String mWxAppId = "YOUR_WX_APP_ID";

	public String mWxAppSecret = "YOUR_WX_APP_SECRET";

	public String mSinaAppId = "YOUR_SINA_APP_ID";

	public  String mSinaAppSecret = "YOUR_SINA_APP_SECRET";
	
	public String mWxAuthUrl = "https://api.weixin.qq.com";
}
