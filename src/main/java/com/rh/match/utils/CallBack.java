/*
 * Receives one of three outcomes: success data, a failure exception, or log-out data.
 */
package com.rh.match.utils;

public interface CallBack {
    void onSuccess(Object data);
    void onFailed(Exception e);
    void onLogOut(Object data);
}
