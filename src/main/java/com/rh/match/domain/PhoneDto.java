package com.rh.match.domain;

/**
 * One contact of the phone book. TongXunLuFriendActivity sends the list as JSON:
 * [{"name":"...","phone":"..."}].
 */
public class PhoneDto {
    private String name;
    private String phone;

    public PhoneDto(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
