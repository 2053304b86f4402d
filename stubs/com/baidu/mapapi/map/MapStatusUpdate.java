/*
 * Stand-in for Baidu Map SDK's MapStatusUpdate: a change of camera, computed against the map's
 * current status and view size when the map applies it.
 */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {

    MapStatusUpdate() {
    }

    /** The new target and zoom (before the map clamps the zoom) for a map at current in a width x height view. */
    abstract MapStatus apply(MapStatus current, int width, int height);
}
