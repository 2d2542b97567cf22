package com.rh.match.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * dp to px, rounded: 30dp at density 3 gives 90px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
