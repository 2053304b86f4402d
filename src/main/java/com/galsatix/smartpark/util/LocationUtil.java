/*
 * Runs a one-shot, high-accuracy AMap location request through a process-wide singleton. On
 * success it writes the coordinates, address, city and district into GlobalApplication for other
 * code to read. Each getLocation call replaces the previous client, so this class holds at most
 * one client at a time.
 */
package com.galsatix.smartpark.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galsatix.smartpark.base.GlobalApplication;

/**
 * 单次定位（高德），定位成功后保存到 GlobalApplication
 */
public class LocationUtil {

    /**
     * Created lazily inside the synchronized instance() method.
     */
    private static LocationUtil instance;

    /**
     * Kept so the next request can destroy it. It is not released after a fix arrives.
     */
    private AMapLocationClient mLocationClient;

    private LocationUtil() {
    }

    public static synchronized LocationUtil instance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    /**
     * 开始一次定位
     */
    public void getLocation(Context context) {
        if (mLocationClient != null) {
            // Tears down the previous client before a new one replaces it.
            mLocationClient.onDestroy();
        }
        // Using the application context keeps the client from holding on to a calling Activity.
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // Once mode delivers a single result to the listener.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // 错误码 0 为定位成功
                if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // A failed fix or a null result leaves the previously stored values untouched.
                    GlobalApplication app = GlobalApplication.instance();
                    app.setLocationLatitude(aMapLocation.getLatitude());
                    app.setLocationLongtitude(aMapLocation.getLongitude());
                    app.setLocationAddress(aMapLocation.getAddress());
                    app.setLocationCity(aMapLocation.getCity());
                    app.setLocationDistrict(aMapLocation.getDistrict());
                }
            }
        });
        mLocationClient.startLocation();
    }
}
