package com.clubank.util;

import android.content.Context;
import android.provider.Settings;

public class U {

    /**
     * The device's id, sent as the device token.
     */
    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
