/*
 * Holds only a lazily created instance, made by double-checked locking on a volatile field; it has
 * no other members.
 */
package com.rh.match.utils;

public class NetWorkUtils {
    private static final String TAG = "NetWorkUtils";
    private static volatile NetWorkUtils instance;

    private NetWorkUtils() {
    }

    public static NetWorkUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new NetWorkUtils();
                }
            }
        }
        return instance;
    }

}
