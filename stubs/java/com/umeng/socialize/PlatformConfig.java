package com.umeng.socialize;

/**
 * Stand-in for the umeng share library (com.umeng.socialize): keeps the WeChat app id and secret
 * that the app registers before sharing; nothing is sent anywhere.
 */
public class PlatformConfig {

    static String weixinAppId;
    static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
