/*
 * Reads the app's own version code and version name from the PackageManager. Any exception is
 * swallowed and a default is returned.
 */
package com.rh.match.utils;

import android.content.Context;

public class AppInfoUtils {
    /**
     * 获取版本号(内部识别号)
     *
     * @param context
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        // Returned as 0 if the package lookup throws.
        int versionCode = 0;
        try {
            // ---get the package info---
            String pkName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @param context
     */
    public static String getVersionName(Context context) {
        // Returned as "1.0" if the package lookup throws.
        String versionName = "1.0";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {

        }
        return versionName;
    }
}
