/*
 * Stand-in for Baidu Map SDK's MapStatusUpdateFactory: builds the camera changes the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private static final float MAX_FIT_ZOOM = 21;

    private MapStatusUpdateFactory() {
    }

    /** Moves to the status; its unset target or zoom keeps the map's current one. */
    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                LatLng target = status.target != null ? status.target : current.target;
                float zoom = Float.isNaN(status.zoom) ? current.zoom : status.zoom;
                return new MapStatus(target, zoom, null);
            }
        };
    }

    /** Centres the bounds and picks the largest zoom at which they fit in the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng center = Projection.fromWorld((west + east) / 2, (north + south) / 2);
                float zoom = current.zoom;
                if (width > 0 && height > 0) {
                    double dx = (east - west) * 256, dy = (south - north) * 256;
                    double fit = MAX_FIT_ZOOM;
                    if (dx > 0) {
                        fit = Math.min(fit, Math.log(width / dx) / Math.log(2));
                    }
                    if (dy > 0) {
                        fit = Math.min(fit, Math.log(height / dy) / Math.log(2));
                    }
                    zoom = (float) fit;
                }
                return new MapStatus(center, zoom, null);
            }
        };
    }
}
