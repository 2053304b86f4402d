/*
 * Stand-in for Baidu Map SDK's Text overlay: the app only declares lists of it and never adds one.
 */
package com.baidu.mapapi.map;

public final class Text extends Overlay {

    private Text() {
    }
}
