package com.smarttop.library.utils;

import android.util.Log;

/**
 * Stand-in for the com.smarttop.library address picker: debug logging.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
