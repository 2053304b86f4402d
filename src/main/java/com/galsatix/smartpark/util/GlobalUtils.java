/*
 * Collects device, network and app details used as common request parameters: user agent, OS,
 * brand, model, screen size, a device id, connection type, local IP, version name and package
 * name. getDeviceInfo and getNetWorkInfo build JSON objects and pass on any JSONException from
 * put; the other methods return strings.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求的公共参数：UA、设备、网络、应用信息
 */
public class GlobalUtils {

    /**
     * 系统默认 User-Agent
     */
    public static String getUserAgent() {
        // Returns an empty string when the http.agent property is not set.
        return System.getProperty("http.agent", "");
    }

    /**
     * 设备信息
     */
    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        // The pixel sizes follow the current display orientation, so width and height swap after
        // the screen rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject device = new JSONObject();
        device.put("os", "ANDROID");
        device.put("osVersion", Build.VERSION.RELEASE);
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("screenWidth", metrics.widthPixels);
        device.put("screenHeight", metrics.heightPixels);
        device.put("deviceId", getDeviceId(context));
        return device;
    }

    /**
     * 网络信息：连接类型（WIFI / MOBILE / NONE）和本机IP
     */
    public static JSONObject getNetWorkInfo(Context context) throws JSONException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which leaves the type as NONE.
        NetworkInfo info = cm.getActiveNetworkInfo();
        String connectionType = "NONE";
        if (info != null && info.isConnected()) {
            // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
            connectionType = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        }
        JSONObject network = new JSONObject();
        network.put("connectionType", connectionType);
        network.put("ip", NetWorkUtils.getLocalIpAddress(context));
        return network;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 设备标识
     */
    public static String getDeviceId(Context context) {
        // Same value that getDeviceInfo puts under deviceId.
        return IdentificationUtils.getPhoneSign(context);
    }
}
