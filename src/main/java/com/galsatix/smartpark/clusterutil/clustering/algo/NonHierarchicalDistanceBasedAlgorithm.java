/*
 * Clusters points by projecting each one to Mercator pixels at the requested zoom and grouping the
 * points inside a square window around seed points. getClusters rebuilds the whole result from the
 * stored set on every call and keeps no state between calls. Seeds are taken in insertion order,
 * so the result depends on the order in which items were added.
 */
package com.galsatix.smartpark.clusterutil.clustering.algo;

import com.galsatix.smartpark.clusterutil.clustering.Cluster;
import com.galsatix.smartpark.clusterutil.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按屏幕距离聚合：依次取一个未归类的点，把以它为中心、边长 MAX_DISTANCE_AT_ZOOM 像素的方框内的点
 * 归为一个聚合；一个点落在多个方框内时归到离中心最近的那个。像素为当前缩放级别下的墨卡托像素
 * （整个世界宽 256 * 2^zoom 像素）。
 */
public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    // 同一个点重复加入只保留一次
    private final Set<T> mItems = new LinkedHashSet<>();

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    public Set<Cluster<T>> getClusters(double zoom) {
        // Example: at zoom 10 the world is 256 * 1024 = 262144 pixels wide.
        double worldSize = 256 * Math.pow(2, zoom);
        // The window is 100 px wide, so a point joins a seed when both its x and y differ by at
        // most 50 px.
        double halfSpan = MAX_DISTANCE_AT_ZOOM / 2.0;
        List<T> items = new ArrayList<>(mItems);
        int size = items.size();
        double[] xs = new double[size];
        double[] ys = new double[size];
        for (int i = 0; i < size; i++) {
            // x runs from 0 at -180 to 1 at 180 before scaling, and y increases toward the south.
            xs[i] = worldX(items.get(i).getPosition().longitude) * worldSize;
            ys[i] = worldY(items.get(i).getPosition().latitude) * worldSize;
        }

        Set<Cluster<T>> results = new LinkedHashSet<>();
        Set<Integer> visited = new HashSet<>();
        Map<Integer, Double> distanceToCluster = new HashMap<>();
        Map<Integer, StaticCluster<T>> itemToCluster = new HashMap<>();
        for (int c = 0; c < size; c++) {
            // A point already placed in a cluster is not used as a new seed, though it can still
            // move to a later seed that is closer.
            if (visited.contains(c)) {
                continue;
            }
            // Each cluster is anchored at its seed's position.
            StaticCluster<T> cluster = new StaticCluster<>(items.get(c).getPosition());
            results.add(cluster);
            for (int i = 0; i < size; i++) {
                if (Math.abs(xs[i] - xs[c]) > halfSpan || Math.abs(ys[i] - ys[c]) > halfSpan) {
                    continue;
                }
                // Squared distance is enough for comparing distances and avoids a square root.
                double distance = (xs[i] - xs[c]) * (xs[i] - xs[c]) + (ys[i] - ys[c]) * (ys[i] - ys[c]);
                Double existingDistance = distanceToCluster.get(i);
                if (existingDistance != null) {
                    // 已归到更近的聚合
                    if (existingDistance < distance) {
                        continue;
                    }
                    // Takes the point out of the farther cluster, so each point belongs to exactly
                    // one cluster.
                    itemToCluster.get(i).remove(items.get(i));
                }
                distanceToCluster.put(i, distance);
                cluster.add(items.get(i));
                itemToCluster.put(i, cluster);
                // Marks the point so it is not used as a seed later.
                visited.add(i);
            }
        }
        return results;
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        // Example: latitude 0 gives sin 0 and log 1 = 0, so y is 0.5; northern latitudes give
        // values below 0.5.
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
