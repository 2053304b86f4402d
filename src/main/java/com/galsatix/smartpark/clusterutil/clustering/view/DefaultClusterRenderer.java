/*
 * Draws a set of clusters on the map each time onClustersChanged is called. Existing markers are
 * removed first. A cluster with more than one item becomes one centered marker showing its count,
 * and any other cluster gets one marker per item, using that item's own icon. Three maps link
 * markers back to their data, so click handling can find a cluster with getCluster, an item with
 * getClusterItem, and an item's marker with getMarker. Count icons are inflated from a layout once
 * per distinct size and cached for the renderer's lifetime.
 */
package com.galsatix.smartpark.clusterutil.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.clusterutil.clustering.Cluster;
import com.galsatix.smartpark.clusterutil.clustering.ClusterItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 把聚合结果画到地图上：多于 MIN_CLUSTER_SIZE 个点的聚合画成一个显示数量的圆，
 * 其余的点各画一个 marker（图标取自 ClusterItem）。每次重画都先移除上一次的 marker。
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    /**
     * The size must be strictly greater than this. With 1, a cluster of 2 draws a count marker,
     * while a cluster of 1 draws its item's own marker.
     */
    private static final int MIN_CLUSTER_SIZE = 1;

    private final Context mContext;
    private final BaiduMap mMap;
    /**
     * Reverse of mMarkerItems. Both are filled together and cleared together, so they stay mirror
     * images of each other.
     */
    private final Map<T, Marker> mItemMarkers = new HashMap<>();
    private final Map<Marker, T> mMarkerItems = new HashMap<>();
    /**
     * Holds only count markers. A marker is in this map or in mMarkerItems, never in both.
     */
    private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();
    // 按数量缓存聚合点图标
    private final SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();

    public DefaultClusterRenderer(Context context, BaiduMap map) {
        mContext = context;
        mMap = map;
    }

    public void onClustersChanged(Set<Cluster<T>> clusters) {
        // Old markers are taken off the map before the maps are cleared, because clearing first
        // would drop the only references to them and leave them drawn.
        for (Marker marker : mClusterMarkers.keySet()) {
            marker.remove();
        }
        // Item markers are reached through the keys of mMarkerItems. mItemMarkers holds the same
        // markers, so it needs no separate pass.
        for (Marker marker : mMarkerItems.keySet()) {
            marker.remove();
        }
        mClusterMarkers.clear();
        mMarkerItems.clear();
        mItemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            // Example: a cluster of 3 gets one marker labelled 3, and a cluster of 1 falls to the
            // else branch.
            if (cluster.getSize() > MIN_CLUSTER_SIZE) {
                MarkerOptions options = new MarkerOptions()
                        .position(cluster.getPosition())
                        .icon(getClusterIcon(cluster.getSize()))
                        .anchor(0.5f, 0.5f);
                // addOverlay returns the general overlay type, and options of this kind produce a
                // Marker, hence the cast.
                mClusterMarkers.put((Marker) mMap.addOverlay(options), cluster);
            } else {
                // A cluster of size 0 also lands here and draws nothing.
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions()
                            .position(item.getPosition())
                            .icon(item.getBitmapDescriptor());
                    Marker marker = (Marker) mMap.addOverlay(options);
                    mItemMarkers.put(item, marker);
                    mMarkerItems.put(marker, item);
                }
            }
        }
    }

    /**
     * 单独显示的点的 marker；点在聚合里（或还没画）时为 null
     */
    public Marker getMarker(T item) {
        return mItemMarkers.get(item);
    }

    public Cluster<T> getCluster(Marker marker) {
        // Returns null for item markers and for markers from an earlier redraw, because the map is
        // rebuilt on every call.
        return mClusterMarkers.get(marker);
    }

    public T getClusterItem(Marker marker) {
        // Returns null for count markers and for markers from an earlier redraw.
        return mMarkerItems.get(marker);
    }

    private BitmapDescriptor getClusterIcon(int size) {
        // Keyed by count. Two clusters of 5 share one descriptor: the first request for 5 inflates
        // the layout, and later requests return the cached one.
        BitmapDescriptor icon = mIcons.get(size);
        if (icon == null) {
            // Inflated with no parent, so the view gets its size only from the measure pass below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_map_cluster_marker, null);
            TextView tvCount = (TextView) view.findViewById(R.id.tv_cluster_count);
            tvCount.setText(String.valueOf(size));
            icon = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
            mIcons.put(size, icon);
        }
        return icon;
    }

    private Bitmap getBitmapFromView(View view) {
        // An UNSPECIFIED spec lets the view take its content size. layout must follow measure, or
        // draw has no bounds to render into.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_8888 keeps the layout's transparent areas transparent on the map.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
