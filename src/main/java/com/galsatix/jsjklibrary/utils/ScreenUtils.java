/*
 * Converts dp values to pixels using the display density.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
