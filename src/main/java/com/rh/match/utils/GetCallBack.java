/*
 * Receives either a finished result or failure data, both as plain Objects.
 */
package com.rh.match.utils;

public interface GetCallBack {
    void onFinished(Object data);
    void onFaild(Object data);
}
