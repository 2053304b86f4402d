/*
 * Checks a string for null or zero length; whitespace counts as content.
 */
package com.galsatix.jsjklibrary.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
