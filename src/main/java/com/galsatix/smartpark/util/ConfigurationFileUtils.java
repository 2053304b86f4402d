/*
 * Checks whether a feature switch code is listed in a string array resource. The array is read
 * again on every call.
 */
package com.galsatix.smartpark.util;

import android.content.Context;

import com.galsatix.smartpark.R;

import java.util.Arrays;

/**
 * 功能开关：开启的开关编号配置在 R.array.config_switch_on 中
 */
public class ConfigurationFileUtils {

    /**
     * 开关是否开启，如 "10005" 停车场类型筛选，"10009" 扫码充电
     */
    public static boolean judgeSwitchStatus(Context context, String switchCode) {
        String[] switchOn = context.getResources().getStringArray(R.array.config_switch_on);
        // An exact, case-sensitive match. A code that is not in the array, or null, gives false.
        return Arrays.asList(switchOn).contains(switchCode);
    }
}
