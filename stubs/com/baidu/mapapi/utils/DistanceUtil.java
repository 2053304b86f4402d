/*
 * Stand-in for Baidu Map SDK's DistanceUtil: great-circle distance in metres, -1 when a point is missing.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import standin.Places;

public class DistanceUtil {

    private DistanceUtil() {
    }

    public static double getDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return -1;
        }
        return Places.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
