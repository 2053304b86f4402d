package com.galsatix.smartpark.listener;

import android.app.Activity;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * WEBVIEW 模式的内核监听：内核就绪时初始化 SDK 并加载全部扩展（JsHelper 等）。
 * 页面由宿主自己用 SDK.createWebview 创建，这里不启动 webapp。
 */
public class WebappModeListener implements ICore.ICoreStatusListener {

    /**
     * 参数与宿主的 webview 对应（页面、参数由宿主加载），监听本身只处理内核状态
     */
    public WebappModeListener(Activity activity, ViewGroup rootView, String url, String param) {
    }

    @Override
    public void onCoreReady(ICore core) {
        // 必须先于 webview 的创建
        SDK.initSDK(core);
        // Runs only after initSDK, because loading the extensions needs the initialized core.
        SDK.requestAllFeature();
    }

    /**
     * Nothing is needed here, because all setup happens in onCoreReady.
     */
    @Override
    public void onCoreInitEnd(ICore core) {
    }

    @Override
    public boolean onCoreStop() {
        return false;
    }
}
