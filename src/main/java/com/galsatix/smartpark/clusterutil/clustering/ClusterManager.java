/*
 * Groups map markers into clusters and redraws them when a Baidu map movement finishes. It holds a
 * distance-based algorithm for the data and a renderer for the markers. At the end of a movement
 * it asks the algorithm for clusters at the new zoom, hands them to the renderer and then notifies
 * the finish listener. Marker clicks are resolved by the renderer to a cluster or a single item
 * and passed to the matching listener. None of this runs unless the caller registers the object on
 * the map as both a status-change listener and a marker-click listener.
 */
package com.galsatix.smartpark.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.galsatix.smartpark.clusterutil.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.galsatix.smartpark.clusterutil.clustering.view.DefaultClusterRenderer;

import java.util.Collection;
import java.util.Collections;

/**
 * 点聚合管理：作为地图的状态监听和 marker 点击监听。地图状态变化结束时按当前缩放级别重新聚合并重画，
 * 然后通知 ClusterMapChangeFinishListener；点击聚合点交给 OnClusterClickListener，点击单个点交给
 * OnClusterItemClickListener。addItems 只改数据，下一次地图状态变化结束时才重画；clearItems 立即移除所有点。
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
    private final NonHierarchicalDistanceBasedAlgorithm<T> mAlgorithm;
    private final DefaultClusterRenderer<T> mRenderer;
    private ClusterMapChangeFinishListener mMapChangeFinishListener;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        mAlgorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
        mRenderer = new DefaultClusterRenderer<>(context, map);
    }

    public DefaultClusterRenderer<T> getDefaultClusterRenderer() {
        return mRenderer;
    }

    /**
     * The algorithm stores items in a set, so adding the same items again does not double them.
     */
    public void addItems(Collection<T> items) {
        mAlgorithm.addItems(items);
    }

    public void clearItems() {
        mAlgorithm.clearItems();
        // The algorithm is cleared first, so later map moves also yield no clusters until addItems
        // is called again.
        mRenderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
    }

    public void setMapChangeFinishListener(ClusterMapChangeFinishListener listener) {
        mMapChangeFinishListener = listener;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    /**
     * Both start overloads and onMapStatusChange do nothing, so only the end of a movement
     * triggers reclustering.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Distances are in pixels at the current zoom, so 100 px covers half the ground distance
        // at zoom 16 that it covers at zoom 15.
        mRenderer.onClustersChanged(mAlgorithm.getClusters(mapStatus.zoom));
        if (mMapChangeFinishListener != null) {
            mMapChangeFinishListener.OnMapChangeFinished(mapStatus);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            // Clusters are checked first; with no listener set the click returns false and is left
            // unconsumed.
            return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
        }
        // A marker that maps to neither a cluster nor an item also returns false.
        T item = mRenderer.getClusterItem(marker);
        if (item != null) {
            return mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    /**
     * 地图状态变化结束（已重新聚合）
     */
    public interface ClusterMapChangeFinishListener {
        void OnMapChangeFinished(MapStatus mapStatus);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
