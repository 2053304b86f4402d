/*
 * Stand-in for AMap map SDK's Marker: a point drawn on the stand-in map. It keeps a copy of its
 * options (updated by setIcon) and removes itself from the map's marker
 * layer on destroy. The stand-in map draws no info windows.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> layer;
    private final Runnable redraw;

    /** Made by the stand-in AMap.addMarker: layer is the map's marker list, redraw repaints the map. */
    public Marker(MarkerOptions options, List<Marker> layer, Runnable redraw) {
        this.options = options.copy();
        this.layer = layer;
        this.redraw = redraw;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        redraw.run();
    }

    /** No info window is ever shown on the stand-in map: nothing to enable or hide. */
    public void setInfoWindowEnable(boolean enable) {
    }

    public void hideInfoWindow() {
    }

    public void destroy() {
        if (layer.remove(this)) {
            redraw.run();
        }
    }
}
