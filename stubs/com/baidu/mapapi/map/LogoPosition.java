/*
 * Stand-in for Baidu Map SDK's LogoPosition: where the map puts its logo (kept by MapView).
 */
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom
}
