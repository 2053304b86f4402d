/*
 * Fragment that hosts an io.dcloud web app inside the flayout_webapp container of its layout.
 * initView finds the container, and initData shows a loading dialog and calls
 * setWebAppUrlAndParam. onActivityCreated then builds a WebappModeListener from mWebAppUrl and
 * mWebAppParam and starts the EntryProxy core. The core calls back into the listener: when it is
 * ready the SDK is initialised, and when initialisation ends the web app starts, its web view is
 * added hidden and then shown, with the loading dialog closed, once loading finishes.
 * Configuration changes, activity results and onDestroy are forwarded to the same proxy.
 */
package com.galsatix.smartpark.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;

import io.dcloud.EntryProxy;
import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * fragment嵌套的webapp
 */
public abstract class BaseWebAppFragment extends BaseJSJKFragment {
    public WebappModeListener mWebappModeListener;
    public String mWebAppUrl;
    public String mWebAppParam;
    public EntryProxy mEntryProxy = null;
    private FrameLayout mFlayoutWebappView;
    private Bundle savedInstanceState;
    private FrameLayout flayout;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_webapp); //需要修改为自己的布局内容
        mFlayoutWebappView = (FrameLayout) findContentViewById(R.id.flayout_webapp);//获取根节点区域对象
        L.i("info", "BaseWebAppFragment initView");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;

        //设定webapp的url和参数
        showDefaultLoadingDialog("加载中...");
        L.i("info", "BaseWebAppFragment initData");
        // Subclasses must set mWebAppUrl and mWebAppParam here. The values are copied into the
        // listener when it is built in onActivityCreated, so they must be set before then, and
        // later changes are not seen.
        setWebAppUrlAndParam();
    }


    /**
     * 配置webapp的url and param
     */
    protected abstract void setWebAppUrlAndParam();

    @Override
    public void onResume() {
        super.onResume();
        L.i("info", "BaseWebAppFragment onResume");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check keeps a repeated onActivityCreated from creating a second core and
        // listener for the same fragment instance.
        if (null == mEntryProxy) {

            flayout = new FrameLayout(getActivity());

            mWebappModeListener = new WebappModeListener(getActivity(), mFlayoutWebappView, mWebAppUrl, mWebAppParam);

            mEntryProxy = EntryProxy.init(getActivity(), mWebappModeListener);
            mEntryProxy.onCreate(getActivity(), savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("info", "BaseWebAppFragment onDestroy");
        // Stops the web app core this fragment started, with its web view.
        if (mEntryProxy != null) {
            mEntryProxy.onStop(getActivity());
        }
    }


    /**
     * Receives the core's lifecycle and splash callbacks. It adds and removes the splash frame and
     * the web app's main view in rootView, and keeps the started IApp in mWebApp.
     */
    class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
        private Activity activity;
        private ViewGroup rootView;
        private IApp mWebApp;

        private FrameLayout mSplashView;
        private String webappUrl;
        private String webappParam;

        public WebappModeListener(Activity activity, ViewGroup fl) {
            this.activity = activity;
            rootView = fl;
        }

        public WebappModeListener(Activity activity, ViewGroup fl, String url, String param) {
            this.activity = activity;
            rootView = fl;
            webappUrl = url;
            webappParam = param;
        }

        @Override
        public void onCoreReady(ICore ice) {
            // The ready core must be handed to SDK.initSDK before features are requested or
            // startWebApp is called in onCoreInitEnd.
            SDK.initSDK(ice);
            SDK.requestAllFeature();
        }

        @Override
        public boolean onCoreStop() {
            return false;
        }

        @Override
        public void onCoreInitEnd(ICore coreHandler) {
            // mWebApp is assigned from startWebApp's return value, so the case 1 branch, which
            // reads mWebApp, relies on that assignment having completed.
            mWebApp = SDK.startWebApp(activity, webappUrl, webappParam, new IWebviewStateListener() {

                @Override
                public Object onCallBack(int pType, Object pArgs) {
                    switch (pType) {
                        case -1: {
                            // webview已创建，先隐藏并加入根布局
                            IWebview pWebview = (IWebview) pArgs;
                            View content = pWebview
                                    .obtainApp()
                                    .obtainWebAppRootView()
                                    .obtainMainView();
                            content.setVisibility(View.INVISIBLE);
                            if (rootView != null) {
                                // Index 0 puts the web view beneath the children already in the
                                // container, so views added earlier stay on top of it.
                                rootView.addView(content, 0);
                            }
                            break;
                        }
                        case 1: {
                            // 页面加载完成后显示
                            dismissLoadingDialog();
                            mWebApp.obtainWebAppRootView()
                                    .obtainMainView()
                                    .setVisibility(View.VISIBLE);
                            break;
                        }
                        case 3: {
                            break;
                        }
                    }
                    return null;
                }
            }, this);
            mWebApp.setIAppStatusListener(new IApp.IAppStatusListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onPause(IApp next, IApp current) {

                }

                @Override
                public String onStoped(boolean isWebAppStopedNow, String status) {
                    Log.i("JSTAPP", "onStoped");
                    return null;
                }

                @Override
                public boolean onStop() {
                    // Removes from the container the main view that the case -1 branch added.
                    rootView.removeView(mWebApp.obtainWebAppRootView().obtainMainView());

                    return false;
                }
            });
        }


        @Override
        public Object onCreateSplash(Context context) {
            mSplashView = new FrameLayout(activity);
            mSplashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
            rootView.addView(mSplashView);  //此时的webapp没有开始
            return null;
        }

        @Override
        public void onCloseSplash() {
            rootView.removeView(mSplashView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // The orientation is read from the fragment's current resources, not from newConfig.
            // Any exception, including one from super, is caught and printed so it does not reach
            // the caller.
            int requestedOrientation = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(getActivity(), requestedOrientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the web app core as an onActivityResult system event, with the
        // request code, result code and data in that order; super is not called, and mEntryProxy
        // must already have been created in onActivityCreated.
        mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }

}
