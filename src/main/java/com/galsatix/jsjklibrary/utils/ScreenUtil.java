/*
 * Adds screen height in pixels to the dp conversion inherited from ScreenUtils.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;

/**
 * 屏幕工具类；dip2px沿用ScreenUtils的
 */
public class ScreenUtil extends ScreenUtils {

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        // Read from the context's current display metrics, so the value changes with orientation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
