/*
 * Stand-in for AMap map SDK's LocationSource: the app supplies fixes for the map's location
 * layer. The map calls activate when the layer is enabled and deactivate when it is disabled.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
