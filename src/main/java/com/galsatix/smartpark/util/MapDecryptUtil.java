/*
 * Converts Baidu coordinates for other map apps and opens route planning in the Baidu, Gaode or
 * Tencent map app. Each jump method reads the names and points from the two TipBeans, encodes the
 * names, and builds a deep-link Uri. It hands that Uri to startMap, which pins the Intent to one
 * package. checkApkExist lets callers test for that package first, because startActivity throws
 * ActivityNotFoundException when nothing handles the Intent.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.TipBean;

/**
 * 调起第三方地图导航（百度、高德、腾讯）及坐标转换
 */
public class MapDecryptUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 百度坐标（BD-09）转高德/腾讯坐标（GCJ-02）
     */
    public static LatLonPointBean bd_decrypt(LatLonPointBean bdPoint) {
        // Removes fixed offsets, then adjusts the polar radius and angle by small terms.
        // MapUtils.convertAmpToBaiduLoc applies the same steps with opposite signs, in the other
        // direction.
        double x = bdPoint.getLongitude() - 0.0065;
        double y = bdPoint.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLonPointBean(z * Math.sin(theta), z * Math.cos(theta));
    }

    /**
     * 应用是否已安装
     */
    public static boolean checkApkExist(Context context, String packageName) {
        return CheckApkExistUtils.checkApkExist(context, packageName);
    }

    /**
     * 百度地图路线规划，mode：driving / walking / transit / riding
     */
    public static void jumpToBaiduMap(Context context, TipBean from, TipBean to, String mode) {
        // The Baidu link declares coord_type=gcj02, so GCJ-02 points are passed in unconverted.
        // Each point is written latitude first.
        String uri = "baidumap://map/direction?origin=name:" + Uri.encode(from.getName())
                + "|latlng:" + from.getPoint().getLatitude() + "," + from.getPoint().getLongitude()
                + "&destination=name:" + Uri.encode(to.getName())
                + "|latlng:" + to.getPoint().getLatitude() + "," + to.getPoint().getLongitude()
                + "&coord_type=gcj02&mode=" + mode + "&src=" + context.getPackageName();
        startMap(context, uri, "com.baidu.BaiduMap");
    }

    /**
     * 高德地图路线规划，type：0 驾车，1 公交，2 步行，3 骑行
     */
    public static void jumpToGaodeMap(Context context, TipBean from, TipBean to, int type) {
        // t carries the caller's route type unchanged, and dev=0 is always sent. Uri.encode keeps
        // spaces and non-ASCII names intact in the query.
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&slat=" + from.getPoint().getLatitude() + "&slon=" + from.getPoint().getLongitude()
                + "&sname=" + Uri.encode(from.getName())
                + "&dlat=" + to.getPoint().getLatitude() + "&dlon=" + to.getPoint().getLongitude()
                + "&dname=" + Uri.encode(to.getName())
                + "&dev=0&t=" + type;
        startMap(context, uri, "com.autonavi.minimap");
    }

    /**
     * 腾讯地图驾车路线规划
     */
    public static void jumpToTengxunMap(Context context, TipBean from, TipBean to) {
        // The Tencent link always asks for a driving route. Coordinates go latitude,longitude, as
        // in the Baidu link.
        String uri = "qqmap://map/routeplan?type=drive"
                + "&from=" + Uri.encode(from.getName())
                + "&fromcoord=" + from.getPoint().getLatitude() + "," + from.getPoint().getLongitude()
                + "&to=" + Uri.encode(to.getName())
                + "&tocoord=" + to.getPoint().getLatitude() + "," + to.getPoint().getLongitude()
                + "&referer=" + context.getPackageName();
        startMap(context, uri, "com.tencent.map");
    }

    // 调用方可能传入 Application，需新开任务栈
    private static void startMap(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage stops other apps that accept the same scheme from answering.
        intent.setPackage(packageName);
        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from a non-Activity context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
