/*
 * Stand-in for AMap map SDK's AMap (the map controller of a MapView). The real one renders
 * through native code; this one keeps the camera (centre, zoom 3..20), the markers and the
 * location layer, works out screen positions with Web-Mercator math, and calls the app's
 * listeners: camera changes are reported on the main thread after the change (moves made in one
 * go are reported once; animateCamera lands after 250 ms; a drag reports onCameraChange while it
 * lasts and onCameraChangeFinish when the finger lifts), and a tap on a marker calls
 * onMarkerClick (topmost marker first). No info windows are drawn.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final long ANIMATION_MS = 250;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable redraw;
    // The SDK opens on Beijing at zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean dragging;
    private boolean notifyPosted;
    private Runnable animation;

    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            notifyPosted = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
                if (!dragging) {
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
            }
        }
    };

    private final LocationSource.OnLocationChangedListener locationFeed = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!myLocationEnabled || location == null) {
                return;
            }
            boolean first = myLocation == null;
            myLocation = location;
            int type = myLocationStyle.getMyLocationType();
            // LOCATE centres on the first fix; FOLLOW, MAP_ROTATE and LOCATION_ROTATE on every fix.
            if ((type == MyLocationStyle.LOCATION_TYPE_LOCATE && first)
                    || (type >= MyLocationStyle.LOCATION_TYPE_FOLLOW && type <= MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)) {
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            redraw.run();
        }
    };

    AMap(final MapView view) {
        this.view = view;
        redraw = new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        };
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(locationFeed);
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        redraw.run();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        myLocation = null;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationFeed);
            } else {
                locationSource.deactivate();
            }
        }
        redraw.run();
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.applyTo(camera));
    }

    public void animateCamera(CameraUpdate update) {
        cancelAnimation();
        final CameraPosition to = update.applyTo(camera);
        animation = new Runnable() {
            @Override
            public void run() {
                animation = null;
                setCamera(to);
            }
        };
        handler.postDelayed(animation, ANIMATION_MS);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /** Removes every marker from the map. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.destroy();
        }
    }

    CameraPosition camera() {
        return camera;
    }

    Location myLocation() {
        return myLocationEnabled && myLocationStyle.isMyLocationShowing() ? myLocation : null;
    }

    /** Markers from bottom to top: by z-index, then in the order they were added. */
    List<Marker> markersInDrawOrder() {
        List<Marker> sorted = new ArrayList<>(markers);
        Collections.sort(sorted, (a, b) -> Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex()));
        return sorted;
    }

    void restoreCamera(CameraPosition position) {
        camera = clamp(position);
    }

    private void setCamera(CameraPosition position) {
        position = clamp(position);
        if (position.target.latitude == camera.target.latitude && position.target.longitude == camera.target.longitude
                && position.zoom == camera.zoom) {
            return;
        }
        camera = position;
        redraw.run();
        if (!notifyPosted) {
            notifyPosted = true;
            handler.post(notifier);
        }
    }

    private static CameraPosition clamp(CameraPosition p) {
        return new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
        }
    }

    // Gestures, from MapView's touch handling.

    void startDrag() {
        cancelAnimation();
        dragging = true;
    }

    void dragBy(float dx, float dy) {
        double[] centre = toWorld(camera.target);
        setCamera(new CameraPosition(fromWorld(centre[0] - dx, centre[1] - dy), camera.zoom, camera.tilt, camera.bearing));
    }

    void endDrag() {
        dragging = false;
        if (!notifyPosted) {
            notifyPosted = true;
            handler.post(notifier);
        }
    }

    /** A tap at view coordinates: the topmost marker under it, if any, is clicked. */
    void tap(float x, float y) {
        List<Marker> order = markersInDrawOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            PointF p = toScreen(marker.getPosition());
            if (p == null) {
                continue;
            }
            float w = iconWidth(marker), h = iconHeight(marker);
            float left = p.x - marker.getOptions().getAnchorU() * w;
            float top = p.y - marker.getOptions().getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                if (markerClickListener != null) {
                    // The return value is ignored here; in the SDK, false lets the map's default
                    // marker handling, such as the info window, go ahead.
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }

    float iconWidth(Marker marker) {
        Bitmap icon = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
        return icon != null ? icon.getWidth() : defaultIconSize();
    }

    float iconHeight(Marker marker) {
        Bitmap icon = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
        return icon != null ? icon.getHeight() : defaultIconSize();
    }

    float defaultIconSize() {
        return 24 * view.getResources().getDisplayMetrics().density;
    }

    // Web-Mercator projection: the world is 256 * 2^zoom density-independent pixels wide.

    private double worldSize() {
        return 256.0 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private double[] toWorld(LatLng p) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
        double x = (p.longitude + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private LatLng fromWorld(double x, double y) {
        double size = worldSize();
        double lng = x / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    /** View coordinates of a point, or null when the map has no size yet. */
    PointF toScreen(LatLng p) {
        if (p == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        double[] centre = toWorld(camera.target);
        double[] w = toWorld(p);
        return new PointF((float) (w[0] - centre[0] + view.getWidth() / 2.0), (float) (w[1] - centre[1] + view.getHeight() / 2.0));
    }

    /** The view is gone: pending camera moves and reports are dropped (the location layer is left as it is). */
    void destroy() {
        cancelAnimation();
        handler.removeCallbacks(notifier);
        notifyPosted = false;
    }
}
