package com.amap.api.maps;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

/** What a user sees of the AMap stand-in's MapView (camera, markers) and their finger on it. */
public final class MapProbe {
    private MapProbe() {
    }

    public static LatLng centre(MapView view) {
        return view.getMap().camera().target;
    }

    public static List<Marker> markers(MapView view) {
        return view.getMap().markersInDrawOrder();
    }

    /** A tap on the middle of the marker's icon. */
    public static void tap(MapView view, Marker marker) {
        PointF p = view.getMap().toScreen(marker.getPosition());
        // The anchor (u, v) is the point of the icon that sits on the position, as fractions of
        // its size. Shifting by (0.5 - anchor) × size reaches the middle: with anchor v 1.0 and a
        // 40 px high icon, y moves up 20 px.
        float x = p.x + (0.5f - marker.getOptions().getAnchorU()) * view.getMap().iconWidth(marker);
        float y = p.y + (0.5f - marker.getOptions().getAnchorV()) * view.getMap().iconHeight(marker);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger drag by (dx, dy) pixels from the middle of the map. */
    public static void drag(MapView view, float dx, float dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A single MOVE goes straight to the end point, with no steps in between.
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(MapView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0 (no keys held).
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled only after dispatch returns, so the view must not keep the event.
        event.recycle();
    }
}
