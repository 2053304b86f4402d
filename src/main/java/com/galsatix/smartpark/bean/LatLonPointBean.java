/*
 * Immutable latitude and longitude pair, set only through the constructor.
 */
package com.galsatix.smartpark.bean;

/**
 * 经纬度点（导航起终点用）
 */
public class LatLonPointBean {
    private double latitude;
    private double longitude;

    public LatLonPointBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
