/*
 * Thin wrappers over android.util.Log. The tag comes from an explicit string, from a class's
 * simple name, or from the fixed TAG for the one-argument d.
 */
package com.galsatix.jsjklibrary.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    /**
     * Used only by d(String).
     */
    private static final String TAG = "JSJK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 以类名作为tag
     */
    public static void d(Class<?> cls, String msg) {
        // A nested class Outer.Inner logs under the tag Inner.
        Log.d(cls.getSimpleName(), msg);
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
