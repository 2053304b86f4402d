/*
 * Adjusts an activity's status bar. transparencyBar makes the bar transparent and lets the layout
 * extend beneath it: on Lollipop and later it uses system-UI flags and a transparent colour, and
 * on KitKat it uses the translucent flag. StatusBarLightMode requests dark status-bar icons: from
 * Marshmallow it uses the system flag, and below that it tries the two vendor helpers on
 * BaseJSJKFragmentActivity in turn.
 */
package com.galsatix.jsjklibrary.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragmentActivity;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下面(布局用fitsSystemWindows留出位置)
     */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would override the colour set below, so it is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content draw under the status bar. LAYOUT_STABLE keeps the
            // insets reported to the layout steady.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat cannot set a bar colour, so the closest it offers is a translucent bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏浅色模式(深色图标和文字)：6.0及以上用系统标志，以下试MIUI、魅族的方法
     */
    public static void StatusBarLightMode(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // ORs into the existing flags, so the layout flags set by transparencyBar are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (!BaseJSJKFragmentActivity.mIUISetStatusBarLightMode(window, true)) {
            // Tried only when the MIUI helper returns false.
            BaseJSJKFragmentActivity.flymeSetStatusBarLightMode(window, true);
        }
    }
}
