/*
 * Emptiness checks for lists that accept null.
 */
package com.galsatix.jsjklibrary.utils;

import java.util.List;

/**
 * List工具类
 */
public class ListUtils {

    /**
     * null或没有元素
     */
    public static boolean isEmpty(List<?> list) {
        // Null is tested first, so size() is never called on a null list.
        return list == null || list.size() == 0;
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }
}
