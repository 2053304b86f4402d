/*
 * Writes debug log lines tagged with the simple name of the given class.
 */
package jst.com.paylibrary.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    /**
     * 以类名作为tag
     */
    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }
}
