/*
 * Stand-in for Baidu Location SDK's LocationClientOption: what a LocationClient reports
 * (coordinate type, report interval, GPS use, address lookup).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** "bd09ll" reports BD-09; "gcj02" and any name the SDK does not know report GCJ-02. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms: one result per start(); otherwise a result every scanSpan ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
