package com.prironor.photopicker;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context ApplicationContext;
    public static String userId;

    @Override
    public void onCreate() {
        // Static handle that stays null until the application's onCreate runs.
        ApplicationContext = getApplicationContext();
    }
}
