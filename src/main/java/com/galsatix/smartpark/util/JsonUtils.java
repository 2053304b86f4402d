/*
 * Serializes any object to JSON through one shared Gson instance, which Gson allows to be reused
 * across threads.
 */
package com.galsatix.smartpark.util;

import com.google.gson.Gson;

/**
 * JSON工具类
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * 对象转JSON字符串
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
