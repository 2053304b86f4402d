/*
 * Stand-in for AMap location SDK's AMapLocationListener: receives each result of an
 * AMapLocationClient on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
