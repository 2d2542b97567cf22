package com.clubank.device;

import android.content.Context;

/**
 * The application class: the photo picker's application, which keeps the application context.
 */
public class MyApplication extends com.prironor.photopicker.MyApplication {

    public static Context getAppContext() {
        return ApplicationContext;
    }
}
