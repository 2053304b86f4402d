/*
 * Stand-in for Baidu Map SDK's BaiduMapAppNotSupportNaviException: thrown when the Baidu Map app
 * that would navigate is not installed.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
