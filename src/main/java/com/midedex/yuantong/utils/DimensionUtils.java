/*
 * Reads the screen's width and height in pixels from the context's display metrics.
 */
package com.midedex.yuantong.utils;

import android.content.Context;

public class DimensionUtils {

    // 屏幕宽度(像素)
    public static int getScreenWidthPix(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 屏幕高度(像素)
    public static int getScreenHeightPix(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
