package com.galsatix.smartpark.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * A ClusterItem represents a marker on the map
 */
public interface ClusterItem {
    /**
     * The position of this marker.
     */
    LatLng getPosition();

    /**
     * The Icon for this Marker
     */
    BitmapDescriptor getBitmapDescriptor();
}
