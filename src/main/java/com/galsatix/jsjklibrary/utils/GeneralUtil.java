/*
 * Provides an http/https scheme check and a main-thread Handler. The Handler forwards each message
 * to its owner through a weak reference, so queued messages do not keep the owner alive.
 */
package com.galsatix.jsjklibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.URLUtil;

import com.galsatix.jsjklibrary.common.InnerHandlerInterface;

import java.lang.ref.WeakReference;

/**
 * 通用工具类
 */
public class GeneralUtil {

    /**
     * 是否为http或https地址，null返回false
     */
    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * 主线程Handler，把消息交给持有者的innerHandlerDo处理；只弱引用持有者，避免泄漏界面
     */
    public static class InnerHandler extends Handler {
        private final WeakReference<InnerHandlerInterface> mOwner;

        public InnerHandler(InnerHandlerInterface owner) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // constructs the handler.
            super(Looper.getMainLooper());
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            InnerHandlerInterface owner = mOwner.get();
            // Once the owner has been garbage-collected, messages are dropped silently.
            if (owner != null) {
                owner.innerHandlerDo(msg);
            }
        }
    }
}
