/*
 * Connects the host activity to the DCloud runtime and starts a bundled web app. After onCoreReady
 * initializes the SDK and requests every feature, onCoreInitEnd starts the app at "/apps/jstapp".
 * It keeps the returned IApp in app, which stays null until then. This listener is also passed as
 * the app's splash provider, so onCreateSplash and onCloseSplash apply to that launch.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

class GlobalModeListener implements
        ICore.ICoreStatusListener,
        IOnCreateSplashView {
    /**
     * The host activity given to the constructor; onCoreInitEnd uses it when starting the web app.
     */
    Activity activity = null;
    IApp app = null;

    public GlobalModeListener(Activity activity) {
        this.activity = activity;
    }

    public Object onCreateSplash(Context context) {
        return null; // 不需要自定义闪屏，则使用内置实现
    }

    public void onCloseSplash() {
    }

    public boolean onCoreStop() {
        boolean isClosed = false;
        return isClosed;
    }

    public void onCoreReady(ICore core) {
        SDK.initSDK(core);
        SDK.requestAllFeature();
    }

    public void onCoreInitEnd(ICore core) {
        // Passing this as the last argument makes this object supply the splash view for this app.
        app = SDK.startWebApp(activity, "/apps/jstapp", "",
                new IWebviewStateListener() {

                    // Every event type falls to the default branch, so each callback returns null.
                    public Object onCallBack(int pType, Object pArgs) {
                        switch (pType) {
                            default:
                                break;
                        }
                        return null;
                    }
                }, this);

        // Every status callback here does nothing: onStop returns false and onStoped returns null.
        app.setIAppStatusListener(new IApp.IAppStatusListener() {
            public void onStart() {
            }

            public String onStoped(boolean bySystem, String reason) {
                return null;
            }

            public boolean onStop() {
                return false;
            }

            public void onPause(IApp next, IApp current) {

            }
        });
    }
}
