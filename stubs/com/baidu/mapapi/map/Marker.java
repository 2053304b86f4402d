/*
 * Stand-in for Baidu Map SDK's Marker: a marker on the map; changes redraw the map view.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private volatile BitmapDescriptor icon;
    private final String title;
    final float anchorX, anchorY;
    final int zIndex;

    Marker(LatLng position, BitmapDescriptor icon, String title, float anchorX, float anchorY, int zIndex) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
        changed();
    }

    public String getTitle() {
        return title;
    }

    private void changed() {
        if (map != null) {
            map.redraw();
        }
    }
}
