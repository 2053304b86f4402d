package com.galsatix.smartpark.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

/**
 * The result of a request to cluster a set of ClusterItems.
 */
public interface Cluster<T extends ClusterItem> {
    /**
     * The reference location for this cluster.
     */
    LatLng getPosition();

    /**
     * Gets the ClusterItems in this Cluster.
     */
    Collection<T> getItems();

    /**
     * Gets the number of items in this Cluster.
     */
    int getSize();
}
