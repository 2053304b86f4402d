/*
 * Mutable holder for one location-permission flag; the constructor sets it and the setter can
 * change it later, so holders of the same instance see the latest value.
 */
package com.galsatix.smartpark.event;

public class GetLocationEvent {
    private boolean hasLocationPermission;

    public GetLocationEvent(boolean hasLocationPermission) {
        this.hasLocationPermission = hasLocationPermission;
    }

    public boolean isHasLocationPermission() {
        return hasLocationPermission;
    }

    public void setHasLocationPermission(boolean hasLocationPermission) {
        this.hasLocationPermission = hasLocationPermission;
    }
}
