/*
 * Single-method callback that hands one result of type T back to its caller.
 */
package com.galsatix.jsjklibrary.common;

/**
 * 描述：通用的回调内容传递
 */

public interface CallbackBundle<T> {
    void callback(T result);
}
