/*
 * Static shortcuts that create and show a Toast in one call, with a short, long or caller-chosen
 * duration. Each call makes a new Toast, so repeated calls queue up rather than replace each
 * other.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class T {

    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     */
    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int resId) {
        // This overload looks up resId as a string resource through Toast.makeText.
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义显示时长
     */
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
