/*
 * Stand-in for Baidu Map SDK's BaiduMapNavigation: hands a driving route to the Baidu Map app
 * through its baidumap:// URI when that app is installed; otherwise throws
 * BaiduMapAppNotSupportNaviException, which every caller catches.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    private BaiduMapNavigation() {
    }

    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        if (option == null || option.endPoint == null) {
            throw new IllegalArgumentException("navigation needs an end point");
        }
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Map app is not installed");
        }
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (option.startPoint != null) {
            uri.append("origin=").append(Uri.encode(place(option.startPoint, option.startName))).append('&');
        }
        uri.append("destination=").append(Uri.encode(place(option.endPoint, option.endName)))
                .append("&coord_type=bd09ll&mode=driving&src=").append(Uri.encode(context.getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.setPackage(BAIDU_MAP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static String place(LatLng point, String name) {
        String latlng = "latlng:" + point.latitude + "," + point.longitude;
        return name == null || name.isEmpty() ? latlng : latlng + "|name:" + name;
    }
}
