/*
 * Stand-in for Umeng share's ShareAction: one share of a web page to one platform, through that
 * platform's app on this device (WEIXIN, WEIXIN_CIRCLE: WeChat, com.tencent.mm; QQ, QZONE: QQ,
 * com.tencent.mobileqq). share() answers on the main thread: onStart(platform); then, when the
 * PackageManager has that app, it hands the app the page (ACTION_SEND to its package, the title
 * as subject, the link as text) and answers onResult(platform); otherwise onError(platform, t)
 * where t.getMessage() is "错误码：2008 错误信息：没有安装应用" plus the platform (e.g. "(WEIXIN)").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
        final UMWeb page = web;
        final UMShareListener listener = callback;
        // Unlike Umeng, which also shares without a listener, here no callback means nothing is
        // shared.
        if (listener == null) {
            return;
        }
        final String app = target == SHARE_MEDIA.WEIXIN || target == SHARE_MEDIA.WEIXIN_CIRCLE ? "com.tencent.mm" : "com.tencent.mobileqq";
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(target);
            try {
                activity.getPackageManager().getPackageInfo(app, 0);
            } catch (PackageManager.NameNotFoundException e) {
                listener.onError(target, new Throwable("错误码：" + NOT_INSTALLED + " 错误信息：没有安装应用 (" + target + ")"));
                return;
            }
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(app).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, page.getTitle()).putExtra(Intent.EXTRA_TEXT, page.toUrl()));
            listener.onResult(target);
        });
    }
}
