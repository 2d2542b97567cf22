package com.rh.match.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions the app needs: location (user/user-info), phone state (device id) and
 * storage (photos). The request code is 321, which the callers answer with getUserLocation.
 */
public class OpenPerssimeUtils {
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static boolean asked = false;

    /**
     * Asks for the permissions not yet granted; nothing when all are held.
     */
    public static void checkP(Activity activity) {
        List<String> missing = new ArrayList<String>();
        for (String p : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        asked = true;
        if (missing.size() > 0) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 321);
        }
    }

    /**
     * The onResume check: asks only if checkP has not asked yet in this run, so a denial does not
     * bring the prompt back on every resume.
     */
    public static void checkP2(Activity activity) {
        if (!asked) {
            checkP(activity);
        }
    }
}
