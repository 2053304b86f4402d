// Part of the stand-in for the DCloud H5+ runtime: a started web app (IApp). Its root view holds
// its webview(s); it shows and closes the host's splash, reports onStart once its first page has
// loaded, and on stop calls onStop, destroys its webviews, then onStoped.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebAppRootView;

import java.util.ArrayList;
import java.util.List;

final class WebApp implements IApp, IWebAppRootView {
    final Activity activity;
    final String appid;
    final String args;
    final List<Webview> webviews = new ArrayList<>();
    View rootView;
    private IAppStatusListener statusListener;
    private IOnCreateSplashView splash;
    private View splashView;
    private boolean started;

    WebApp(Activity activity, String appid, String args) {
        this.activity = activity;
        this.appid = appid;
        this.args = args;
    }

    @Override
    public IWebAppRootView obtainWebAppRootView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return rootView;
    }

    @Override
    public void setIAppStatusListener(IAppStatusListener listener) {
        statusListener = listener;
    }

    void openSplash(IOnCreateSplashView splash) {
        this.splash = splash;
        if (splash == null) {
            return;
        }
        Object view = splash.onCreateSplash(activity);
        if (view instanceof View && rootView instanceof FrameLayout) {
            splashView = (View) view;
            ((FrameLayout) rootView).addView(splashView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void pageFinished() {
        if (started) {
            return;
        }
        started = true;
        if (splashView != null) {
            ((ViewGroup) rootView).removeView(splashView);
            splashView = null;
        }
        if (splash != null) {
            splash.onCloseSplash();
        }
        if (statusListener != null) {
            statusListener.onStart();
        }
    }

    void pausedFor(WebApp next) {
        if (statusListener != null) {
            statusListener.onPause(next, this);
        }
    }

    boolean back() {
        return !webviews.isEmpty() && webviews.get(webviews.size() - 1).back();
    }

    void pauseViews() {
        for (Webview webview : webviews) {
            webview.webView.onPause();
            webview.fire("pause");
        }
    }

    void resumeViews() {
        for (Webview webview : webviews) {
            webview.webView.onResume();
            webview.fire("resume");
        }
    }

    void fire(String event) {
        for (Webview webview : webviews) {
            webview.fire(event);
        }
    }

    void stop() {
        if (statusListener != null) {
            statusListener.onStop();
        }
        for (Webview webview : webviews) {
            webview.destroy();
        }
        webviews.clear();
        if (statusListener != null) {
            statusListener.onStoped(true, null);
        }
    }
}
