/*
 * Stand-in for AMap search SDK's AMapException: the result codes the search stand-ins report
 * (1000 success, 1901 invalid parameter).
 */
package com.amap.api.services.core;

/**
 * The SDK's AMapException carries an error message and code; this one carries neither.
 */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
