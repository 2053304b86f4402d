/*
 * Stand-in for Baidu Map SDK's Overlay: something added to a BaiduMap that can be removed again.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
