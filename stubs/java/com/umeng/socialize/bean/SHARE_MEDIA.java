package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng share library (com.umeng.socialize): the share targets the app uses,
 * WeChat chats and WeChat Moments.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
