/*
 * Stand-in for Baidu Map SDK's ReverseGeoCodeResult: the looked-up point (BD-09) and its
 * address parts.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final AddressComponent addressDetail;

    /**
     * This stub keeps only city, unlike the SDK's AddressComponent, which also carries province,
     * district, street and street number.
     */
    public static class AddressComponent {
        public final String city;

        AddressComponent(String city) {
            this.city = city;
        }
    }

    ReverseGeoCodeResult(ERRORNO error, LatLng location, AddressComponent addressDetail) {
        this.error = error;
        this.location = location;
        this.addressDetail = addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
