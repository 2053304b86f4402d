/*
 * Stand-in for Baidu Map SDK's MapPoi: a base-map point of interest. The stand-in map draws no
 * base-map POIs, so none is ever tapped.
 */
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
