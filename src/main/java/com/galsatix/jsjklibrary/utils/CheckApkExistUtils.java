/*
 * Reports whether a package is installed by asking PackageManager for its application info; a
 * NameNotFoundException means it is absent.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查应用是否安装
 */
public class CheckApkExistUtils {

    /**
     * @param packageName 应用包名，如 com.baidu.BaiduMap
     * @return 已安装返回true
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra metadata, because only whether the lookup succeeds
            // matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
