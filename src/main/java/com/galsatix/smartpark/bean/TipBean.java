/*
 * Pairs a display name with a LatLonPointBean for a route start or end; both are set only in the
 * constructor.
 */
package com.galsatix.smartpark.bean;

/**
 * 带名称的地点（导航起点或终点）
 */
public class TipBean {
    private String name;
    private LatLonPointBean point;

    public TipBean(String name, LatLonPointBean point) {
        this.name = name;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public LatLonPointBean getPoint() {
        return point;
    }
}
