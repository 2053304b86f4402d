/*
 * Stand-in for AMap map SDK's AMapUtils: the great-circle distance in metres between two points.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import standin.Places;

public final class AMapUtils {
    private AMapUtils() {
    }

    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) Places.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
