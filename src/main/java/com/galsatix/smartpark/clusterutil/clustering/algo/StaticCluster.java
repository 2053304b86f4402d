/*
 * Cluster whose position is the center given to the constructor, whatever items it holds; items
 * are added to and removed from a plain list, and getSize reports that list's length.
 */
package com.galsatix.smartpark.clusterutil.clustering.algo;

import com.baidu.mapapi.model.LatLng;
import com.galsatix.smartpark.clusterutil.clustering.Cluster;
import com.galsatix.smartpark.clusterutil.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 位置固定的聚合：中心点为创建时给定的点
 */
public class StaticCluster<T extends ClusterItem> implements Cluster<T> {
    private final LatLng mCenter;
    /**
     * Duplicates are allowed, and remove drops only the first equal element.
     */
    private final List<T> mItems = new ArrayList<>();

    public StaticCluster(LatLng center) {
        mCenter = center;
    }

    public void add(T item) {
        mItems.add(item);
    }

    public void remove(T item) {
        mItems.remove(item);
    }

    @Override
    public LatLng getPosition() {
        return mCenter;
    }

    @Override
    public Collection<T> getItems() {
        // Returns the live list, so changes made through it alter this cluster.
        return mItems;
    }

    @Override
    public int getSize() {
        return mItems.size();
    }
}
