/*
 * Stand-in for AMap location SDK's AMapLocation: a GCJ-02 fix (an android.location.Location, so
 * it can feed a map's LocationSource) with the reverse-geocoded address and an error code
 * (0 = success).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    private final int errorCode;
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";

    /** A failed result: no position, only the error code. */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    /** A successful result at the given GCJ-02 point, taking time and accuracy from the device fix. */
    AMapLocation(Location fix, double lat, double lng) {
        super(fix);
        errorCode = LOCATION_SUCCESS;
        setLatitude(lat);
        setLongitude(lng);
    }

    void setPlace(String address, String province, String city, String district) {
        this.address = address;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
