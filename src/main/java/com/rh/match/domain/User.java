package com.rh.match.domain;

/**
 * One sample card of MainActivity's RecyclerView demo: a picture resource, a name and a sign.
 */
public class User {
    private int photoResId;
    private String name;
    private String sign;

    public User(int photoResId, String name, String sign) {
        this.photoResId = photoResId;
        this.name = name;
        this.sign = sign;
    }

    public int getPhotoResId() {
        return photoResId;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }
}
