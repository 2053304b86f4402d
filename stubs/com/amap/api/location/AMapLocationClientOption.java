/*
 * Stand-in for AMap location SDK's AMapLocationClientOption: the settings an AMapLocationClient
 * reads on each round (mode picks the device providers, interval, once, address, mock).
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation = false;
    private boolean wifiActiveScan = true;
    private boolean mockEnable = false;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /**
     * This stub stores the flag, but nothing in it ever reads the value back, so it has no effect;
     * the real SDK uses it to decide whether to actively scan Wi-Fi.
     */
    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    /** The SDK's shortest interval is one second. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    AMapLocationMode locationMode() {
        return locationMode;
    }

    boolean needAddress() {
        return needAddress;
    }

    boolean onceLocation() {
        return onceLocation;
    }

    boolean mockEnable() {
        return mockEnable;
    }

    long interval() {
        return interval;
    }
}
