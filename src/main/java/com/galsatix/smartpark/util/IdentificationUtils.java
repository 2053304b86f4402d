/*
 * Returns a device identifier. It uses the ANDROID_ID setting when that is present, and otherwise
 * a fixed value derived from build properties.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识
 */
public class IdentificationUtils {

    /**
     * 设备标识：优先取 ANDROID_ID，取不到时由设备信息生成固定的 UUID
     */
    public static String getPhoneSign(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // The build fields stay the same for a given device build, so the name-based UUID of their
        // concatenation is the same on every call. Removing the dashes leaves 32 hex characters.
        String deviceInfo = Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.DEVICE + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(deviceInfo.getBytes()).toString().replace("-", "");
    }
}
