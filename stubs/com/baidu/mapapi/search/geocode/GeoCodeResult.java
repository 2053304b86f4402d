/*
 * Stand-in for Baidu Map SDK's GeoCodeResult: the app implements the callback that takes it but
 * never geocodes, so the stand-in GeoCoder never makes one.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private GeoCodeResult() {
    }
}
