/*
 * Stand-in for AMap map SDK's MapView. The real view renders map tiles with native GL code; this
 * one is a plain FrameLayout that owns the stand-in AMap, draws a blank map with the markers'
 * icons and the user's location dot at their projected positions, turns a drag into a camera
 * move and a tap into a marker click, and keeps the camera across onSaveInstanceState/onCreate.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Only a single pointer is handled: a press that moves past the system touch slop becomes a drag
 * that pans the camera by each move's delta, and a release without a drag is a tap. Extra fingers
 * are ignored, so there is no pinch zoom, unlike the SDK's view. The saved state holds only the
 * centre and zoom, and onCreate restores them only when the zoom key is present.
 */
public class MapView extends FrameLayout {
    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LNG = "com.amap.api.maps.MapView.lng";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean resumed;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState, if any. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.restoreCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM), 0f, 0f));
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.camera();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    /** Drops pending camera moves and reports; everything else is kept. */
    public void onDestroy() {
        resumed = false;
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.startDrag();
                }
                if (dragging) {
                    map.dragBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.endDrag();
                } else {
                    performClick();
                    map.tap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.endDrag();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : map.markersInDrawOrder()) {
            PointF p = map.toScreen(marker.getPosition());
            if (p == null) {
                continue;
            }
            float left = p.x - marker.getOptions().getAnchorU() * map.iconWidth(marker);
            float top = p.y - marker.getOptions().getAnchorV() * map.iconHeight(marker);
            Bitmap icon = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, left, top, null);
            } else {
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                float r = map.defaultIconSize() / 2;
                canvas.drawCircle(left + r, top + r, r, paint);
            }
        }
        Location me = map.myLocation();
        PointF p = me != null ? map.toScreen(new LatLng(me.getLatitude(), me.getLongitude())) : null;
        if (p != null) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }
}
