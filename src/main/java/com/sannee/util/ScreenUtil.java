/*
 * Converts dip values to pixels using the display density.
 */
package com.sannee.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtil {

    /**
     * dip转px
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
        // 0.5, which casts to 5.
        return (int) (dipValue * scale + 0.5f);
    }
}
