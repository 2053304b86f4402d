/*
 * Stand-in for AMap location SDK's AMapLocationClient. The real client locates through AMap's
 * cloud; this one reports the device's own fix from Android's LocationManager (GPS and/or network
 * provider, as the option's mode allows), converted from WGS-84 to GCJ-02 and reverse-geocoded
 * from standin.Places. Results arrive on the main thread: one at start, then one per interval
 * unless the option asks for a single fix. Errors use the SDK's codes: 12 no location permission,
 * 13 no fix from any provider (14 in device-sensors mode), 15 only a mock fix while mocks are off.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Coords;
import standin.Places;

public class AMapLocationClient {
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 14;
    static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Location> updates = new HashMap<>();
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updates.put(location.getProvider(), location);
        }
    };

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation result = locate();
            if (option.onceLocation()) {
                stopLocation();
            } else {
                handler.postDelayed(this, option.interval());
            }
            if (listener != null) {
                listener.onLocationChanged(result);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts (or restarts) locating: a result comes right away, on the main thread. */
    public void startLocation() {
        stopLocation();
        started = true;
        for (String provider : usableProviders()) {
            locationManager.requestLocationUpdates(provider, option.interval(), 0, deviceListener, Looper.getMainLooper());
        }
        handler.post(round);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(round);
        locationManager.removeUpdates(deviceListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** The device providers that exist, that the mode uses and that the app holds the permission for. */
    private List<String> usableProviders() {
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocationClientOption.AMapLocationMode mode = option.locationMode();
        List<String> providers = new ArrayList<>();
        if (fine && mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (coarse && mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(locationManager.getAllProviders());
        return providers;
    }

    private AMapLocation locate() {
        List<String> providers = usableProviders();
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return new AMapLocation("lbs", ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        Location best = null;
        boolean mockOnly = false;
        for (String provider : providers) {
            List<Location> candidates = new ArrayList<>();
            candidates.add(locationManager.getLastKnownLocation(provider));
            candidates.add(updates.get(provider));
            for (Location fix : candidates) {
                if (fix == null) {
                    continue;
                }
                if (fix.isFromMockProvider() && !option.mockEnable()) {
                    mockOnly = true;
                    continue;
                }
                if (best == null || fix.getTime() > best.getTime()) {
                    best = fix;
                }
            }
        }
        if (best == null) {
            int code = mockOnly ? ERROR_CODE_FAILURE_SIMULATION_LOCATION
                    : option.locationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                    ? ERROR_CODE_FAILURE_NOENOUGHSATELLITES : ERROR_CODE_FAILURE_NOWIFIANDAP;
            return new AMapLocation("lbs", code);
        }
        double[] gcj = Coords.wgsToGcj(best.getLatitude(), best.getLongitude());
        AMapLocation result = new AMapLocation(best, gcj[0], gcj[1]);
        if (option.needAddress()) {
            Places.Place place = Places.nearest(gcj[0], gcj[1]);
            if (place != null) {
                result.setPlace(address(place), place.province, place.city, place.district);
            }
        }
        return result;
    }

    /** Address text as the SDK writes it: province, city (when it differs), district, street, "靠近" landmark. */
    private static String address(Places.Place place) {
        StringBuilder sb = new StringBuilder(place.province);
        if (!place.city.equals(place.province)) {
            sb.append(place.city);
        }
        if (!place.address.startsWith(place.district)) {
            sb.append(place.district);
        }
        return sb.append(place.address).append("靠近").append(place.name).toString();
    }
}
