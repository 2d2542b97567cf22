package com.rh.match;

import android.content.Context;
import android.util.TypedValue;

/**
 * 最多显示的层数  缩放的增量  y偏移量的增量  z的偏移量的增量
 */
public class CardConfig {
    //最多显示的层数
    public static int MAX_SHOW_COUNT;
    //缩放比例 显示
    public static float SCALE_GAP;
    //偏移量Y
    public static int TRANS_Y_GAP;
    //偏移量z
    public static int TRANS_Z_GAP;

    /**
     * 这个方法用于初始化配置
     */
    public static void initConfig(Context context) {
        // The gaps are zero, so cards below the top keep full size and get no vertical offset or
        // elevation in onChildDraw.
        MAX_SHOW_COUNT = 4;
        SCALE_GAP =0f;
        //applyDimension 把 dp 转换为像素
        TRANS_Y_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
        TRANS_Z_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
    }
}
