/*
 * Stand-in for AMap search SDK's PoiItem: one place found by the stand-in PoiSearch (name as
 * title, street address as snippet, district as adName, GCJ-02 point).
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String adName;

    /** Made by the stand-in PoiSearch. */
    public PoiItem(String poiId, LatLonPoint point, String title, String snippet, String adName) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }

    @Override
    public String toString() {
        return poiId + " " + title;
    }
}
