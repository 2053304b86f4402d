package com.galsatix.jsjklibrary.common;

/**
 * 网络状态变化的类型
 */
public class NetChangeEvent {
    /** 无网络 */
    public static final int DISCONNECTED = 0;
    /** 无网络后连上wifi */
    public static final int CONNECT_TO_WIFI = 1;
    /** 无网络后连上移动网络 */
    public static final int CONNECT_TO_GPRS = 2;
    /** 移动网络切换到wifi */
    public static final int GPRS_TO_WIFI = 3;
    /** wifi切换到移动网络 */
    public static final int WIFI_TO_GPRS = 4;
}
