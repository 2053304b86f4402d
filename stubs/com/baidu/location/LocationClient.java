/*
 * Stand-in for Baidu Location SDK's LocationClient: reports the device fix that Android's
 * LocationManager holds (GPS when the option opens it, and network). start() listens to those
 * providers and delivers a result at once, then every scanSpan ms (or only once when scanSpan is
 * below 1000); while no fix has been delivered yet, a fix arriving from a provider is delivered at
 * once. The newest fix is converted WGS-84 -> GCJ-02, then -> BD-09 when the coordinate type is
 * "bd09ll"; with isNeedAddress its address comes from the nearest place in standin.Places within
 * MAX_ADDRESS_DISTANCE metres. Results reach the listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.Coords;
import standin.Places;

public class LocationClient {
    private static final double MAX_ADDRESS_DISTANCE = 50000;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean fixDelivered;
    private Location lastUpdate;

    private final Runnable deliverTask = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastUpdate = location;
            if (started && !fixDelivered) {
                mainHandler.removeCallbacks(deliverTask);
                deliver();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        fixDelivered = false;
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, providerListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: that provider gives no updates.
            }
        }
        mainHandler.post(deliverTask);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacks(deliverTask);
        try {
            locationManager.removeUpdates(providerListener);
        } catch (SecurityException e) {
            // Nothing was registered.
        }
    }

    private void deliver() {
        if (!started) {
            return;
        }
        Location fix = newestFix();
        BDLocation result = fix == null ? failure() : toBdLocation(fix);
        fixDelivered |= fix != null;
        if (option.scanSpan >= 1000) {
            mainHandler.postDelayed(deliverTask, option.scanSpan);
        } else {
            stop();
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private Location newestFix() {
        Location newest = lastUpdate;
        for (String provider : providers()) {
            Location known = null;
            try {
                known = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: no fix from it.
            }
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        return newest;
    }

    private BDLocation toBdLocation(Location fix) {
        double[] gcj = Coords.wgsToGcj(fix.getLatitude(), fix.getLongitude());
        double[] point = "bd09ll".equalsIgnoreCase(option.coorType) ? Coords.gcjToBd(gcj[0], gcj[1]) : gcj;
        String addrStr = null, province = null, city = null;
        if (option.needAddress) {
            Places.Place place = Places.nearest(gcj[0], gcj[1]);
            if (place != null && Places.distance(gcj[0], gcj[1], place.lat, place.lng) <= MAX_ADDRESS_DISTANCE) {
                province = place.province;
                city = place.city;
                addrStr = "中国" + province + (province.equals(city) ? "" : city) + place.address;
            }
        }
        return new BDLocation(point[0], point[1], fix.hasAccuracy() ? fix.getAccuracy() : 0, addrStr, province, city);
    }

    private static BDLocation failure() {
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0, null, null, null);
    }
}
