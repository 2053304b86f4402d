/*
 * Stand-in for Baidu Map SDK's GeoCoder: reverse geocoding answered from standin.Places (the
 * nearest known place within MAX_DISTANCE metres of the point, compared in GCJ-02), delivered to
 * the listener on the main thread; RESULT_NOT_FOUND when no place is that close.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import standin.Coords;
import standin.Places;

public class GeoCoder {
    /** How far the nearest known place may be for its city to count as the point's city. */
    private static final double MAX_DISTANCE = 50000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false (and answers nothing) when the option has no point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final LatLng point = option.location;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = lookUp(point);
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        double[] gcj = Coords.bdToGcj(point.latitude, point.longitude);
        Places.Place place = Places.nearest(gcj[0], gcj[1]);
        if (place == null || Places.distance(gcj[0], gcj[1], place.lat, place.lng) > MAX_DISTANCE) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, point, null);
        }
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point, new ReverseGeoCodeResult.AddressComponent(place.city));
    }
}
