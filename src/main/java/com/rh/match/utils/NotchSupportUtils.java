package com.rh.match.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Screens with a notch: the callers move their top bar down by the returned height.
 */
public class NotchSupportUtils {

    /**
     * The notch height in px (the cutout's top inset), or 0 without a notch, before Android 9,
     * or while the window is not attached yet.
     */
    public static float notchsupport(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    return cutout.getSafeInsetTop();
                }
            }
        }
        return 0;
    }
}
