/*
 * Stand-in for Baidu Location SDK's BDLocation: one location result. Without a fix, latitude and
 * longitude are 4.9E-324 (Double.MIN_VALUE) and the address parts are null, as the SDK reports a failure.
 */
package com.baidu.location;

/**
 * This stub has no getLocType, unlike the SDK; only the 4.9E-324 coordinates mark a failure.
 */
public class BDLocation {
    private final double latitude, longitude;
    private final float radius;
    private final String addrStr, province, city;

    BDLocation(double latitude, double longitude, float radius, String addrStr, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
