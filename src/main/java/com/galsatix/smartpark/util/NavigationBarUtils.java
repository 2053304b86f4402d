/*
 * Measures the bottom system bar as the difference between the display's full height and the
 * height available to apps.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 底部虚拟导航栏
 */
public class NavigationBarUtils {

    /**
     * 底部虚拟导航栏高度：屏幕实际高度减去可用高度，没有导航栏时为0
     */
    public static int getBottomStatusHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Example: a real height of 2340 and a usable height of 2210 give 130. Equal heights give
        // 0.
        return realMetrics.heightPixels - metrics.heightPixels;
    }
}
