/*
 * Replaces null String and Double values with "" and 0 so callers can use them without null
 * checks.
 */
package com.galsatix.smartpark.util;

/**
 * 空值默认处理
 */
public class ObjectUtils {

    /**
     * null 转为空字符串
     */
    public static String nullStrToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * null 转为 0
     */
    public static double nullDoubleToDefault(Double value) {
        return value == null ? 0 : value;
    }
}
