package com.rh.match.domain;

/**
 * The signed-in member, as restored from the stored session or set by a sign-in.
 */
public class MemberInfo {
    public int id;
    public String access_token;
    public String name;
    public String phone;
    public String avatar_url;
    public String wx_address;
    public int status;
    public int gender;
}
