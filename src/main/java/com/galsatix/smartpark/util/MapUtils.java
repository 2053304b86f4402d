/*
 * Converts GCJ-02 points to BD-09 and measures the distance between two points with the Baidu SDK.
 */
package com.galsatix.smartpark.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 地图坐标工具
 */
public class MapUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 高德坐标（GCJ-02）转百度坐标（BD-09）
     */
    public static LatLng convertAmpToBaiduLoc(LatLng gcjLatLng) {
        // Works in polar form around the origin, nudges the radius and angle, then adds fixed
        // offsets. The latitude comes from the sine term and the longitude from the cosine term.
        double x = gcjLatLng.longitude;
        double y = gcjLatLng.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /**
     * 两点间距离（米）
     */
    public static double getLatLngDistance(LatLng start, LatLng end) {
        return DistanceUtil.getDistance(start, end);
    }
}
