/*
 * Stand-in for Baidu Map SDK's BaiduMap: the state of one MapView. It keeps the camera (target and
 * zoom, clamped to the zoom range), the overlays, the device location layer and the listeners;
 * applies MapStatusUpdates against its view's size; reports every camera change to the status
 * listener (start, change, finish) on the main thread; and turns its view's taps and drags into
 * marker clicks, map clicks and camera moves. It draws a plain background, the markers and the
 * location dot (no base map: there is no tile server).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private volatile LatLng target = new LatLng(39.914935, 116.403119);
    private volatile float zoom = 12;
    private float minZoom = 4, maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;

    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * The type is only stored: draw always paints the same plain background, unlike Baidu's
     * BaiduMap, which switches between normal and satellite base maps.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        redraw();
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        if (min > max) {
            return;
        }
        maxZoom = max;
        minZoom = min;
        zoom = clampZoom(zoom);
        redraw();
    }

    public MapStatus getMapStatus() {
        LatLng t = target;
        float z = zoom;
        int w = view.getWidth(), h = view.getHeight();
        Projection projection = new Projection(t, z, w, h);
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(projection.fromScreenLocation(new Point(w, 0)))
                .include(projection.fromScreenLocation(new Point(0, h)))
                .build();
        return new MapStatus(t, z, bound);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /** Applies the update at once; the listener hears of it on the main thread. */
    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus from = getMapStatus();
        moveTo(update.apply(from, view.getWidth(), view.getHeight()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireStart(from, REASON_DEVELOPER_ANIMATION);
                fireChange();
                fireFinish();
            }
        });
    }

    /** Moves the camera on the main thread, after anything already queued there, telling the listener start, change, finish. */
    public void animateMapStatus(final MapStatusUpdate update) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MapStatus from = getMapStatus();
                fireStart(from, REASON_DEVELOPER_ANIMATION);
                // The camera jumps to the new status in one step with a single change callback,
                // unlike Baidu's BaiduMap, which animates the move over a short duration.
                moveTo(update.apply(from, view.getWidth(), view.getHeight()));
                fireChange();
                fireFinish();
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The callback is called once, when the map view first gets a size. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    /** Removes every overlay; the location layer stays. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        redraw();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        redraw();
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        redraw();
    }

    void redraw() {
        view.postInvalidate();
    }

    void onViewSized() {
        if (loaded) {
            return;
        }
        loaded = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedCallback != null) {
                    mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    // Gestures from the view (main thread).

    void gestureStart() {
        fireStart(getMapStatus(), REASON_GESTURE);
    }

    /** The map content follows the finger by dx, dy pixels. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        target = projection.fromScreenLocation(new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
        redraw();
        fireChange();
    }

    void gestureFinish() {
        fireFinish();
    }

    /** A tap: the topmost marker under it goes to the marker listener, otherwise the point goes to the map listener. */
    void tap(float x, float y) {
        Marker hit = markerAt(x, y);
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF5, 0xF3, 0xF0));
        Projection projection = getProjection();
        for (Marker marker : markersTopLast()) {
            Bitmap bitmap = marker.getIcon().bitmap;
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            canvas.drawBitmap(bitmap, p.x - marker.anchorX * bitmap.getWidth(), p.y - marker.anchorY * bitmap.getHeight(), null);
        }
        MyLocationData data = myLocationData;
        if (myLocationEnabled && data != null) {
            // The location mode and enableDirection are ignored and no heading is drawn, unlike
            // Baidu's map, which can show a direction arrow on the location icon.
            Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
            BitmapDescriptor custom = myLocationConfiguration == null ? null : myLocationConfiguration.customMarker;
            if (custom != null && custom.bitmap != null && !custom.bitmap.isRecycled()) {
                canvas.drawBitmap(custom.bitmap, p.x - custom.bitmap.getWidth() / 2f, p.y - custom.bitmap.getHeight() / 2f, null);
            } else {
                float density = view.getResources().getDisplayMetrics().density;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
                paint.setColor(Color.rgb(0x33, 0x88, 0xFF));
                canvas.drawCircle(p.x, p.y, 6 * density, paint);
            }
        }
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        List<Marker> markers = markersTopLast();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap bitmap = marker.getIcon().bitmap;
            if (bitmap == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            float left = p.x - marker.anchorX * bitmap.getWidth();
            float top = p.y - marker.anchorY * bitmap.getHeight();
            if (x >= left && x <= left + bitmap.getWidth() && y >= top && y <= top + bitmap.getHeight()) {
                return marker;
            }
        }
        return null;
    }

    /** Markers in drawing order: by z-index, then in the order they were added. */
    private List<Marker> markersTopLast() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return markers;
    }

    private void moveTo(MapStatus status) {
        target = status.target;
        zoom = clampZoom(status.zoom);
        redraw();
    }

    private float clampZoom(float z) {
        return Math.max(minZoom, Math.min(maxZoom, z));
    }

    private void fireStart(MapStatus status, int reason) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, reason);
        }
    }

    private void fireChange() {
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
        }
    }

    private void fireFinish() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }
}
