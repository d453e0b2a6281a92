/*
 * Picks a map zoom level from the screen density, with an extra height check at 240 dpi so shorter
 * screens zoom out slightly.
 */
package com.midedex.yuantong.view.task.amap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.midedex.yuantong.utils.DimensionUtils;

public class BDMapUtils {
    public static float getZoom(Context context) {
        float zoom;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                // 240 dpi: smaller screens get a slightly lower zoom
                if (DimensionUtils.getScreenHeightPix(context) < 900)
                    zoom = 12;
                else
                    zoom = 12.5f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zoom = 13;
                break;
            default:
                // Densities above 320, such as 480, get 13.5; any other density, such as 160 or
                // 280, falls back to 12.
                if (densityDpi > DisplayMetrics.DENSITY_XHIGH)
                    zoom = 13.5f;
                else
                    zoom = 12;
                break;
        }

        return zoom;
    }
}
