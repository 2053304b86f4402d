/*
 * Stand-in for Umeng share's ShareAction: one share of some media to one platform. No share
 * app (WeChat, QQ) exists here, so share() answers on the main thread as the real SDK does when
 * the target app is not installed: onStart(platform), then onError(platform, t) where
 * t.getMessage() is "错误码：2008 错误信息：没有安装应用" plus the platform (e.g. "(WEIXIN)").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final int NOT_INSTALLED = 2008;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(target);
            listener.onError(target, new Throwable("错误码：" + NOT_INSTALLED + " 错误信息：没有安装应用 (" + target + ")"));
        });
    }
}
