/*
 * Wraps one private SharedPreferences file named SP_MANAGE, reading and writing string and int
 * values by key.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 管理（应用配置：客服电话、查询范围、默认城市等）
 */
public class SPManageUtils {

    private static final String SP_NAME = "SP_MANAGE";

    private SharedPreferences sp;

    private SPManageUtils(Context context) {
        // Uses the application context, so the wrapper does not pin the caller's Activity.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 系统已缓存 SharedPreferences，这里每次包装一次即可
     */
    public static SPManageUtils getInstance(Context context) {
        return new SPManageUtils(context);
    }

    public void putSPString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getSPString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putSPInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getSPInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
