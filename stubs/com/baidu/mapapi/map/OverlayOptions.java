/*
 * Stand-in for Baidu Map SDK's OverlayOptions: the description BaiduMap.addOverlay turns into an overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay create();
}
