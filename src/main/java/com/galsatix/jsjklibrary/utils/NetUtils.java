/*
 * Checks connectivity through ConnectivityManager's currently active network.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, for example in airplane
        // mode. isConnected also rejects a network that is still connecting.
        return info != null && info.isConnected();
    }
}
