/*
 * A fragment that embeds the DCloud web app under "/apps/jstapp/" into a FrameLayout it inflates.
 * onActivityCreated sets up EntryProxy once, using the inner listener. When the core is ready,
 * that listener initialises the SDK. When core setup ends, it starts the web app with session
 * values from GlobalApplication plus the fragment's "jstExtraData" argument. The web app's main
 * view is added hidden, and it is shown when the splash closes, which also dismisses the loading
 * dialog. The fragment's lifecycle and activity results are handed to EntryProxy.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONObject;

public class SDK_WebApp extends BaseJSJKFragment {
    /**
     * Non-null after the first onActivityCreated, so later calls on the same fragment instance do
     * not start a second runtime.
     */
    EntryProxy mEntryProxy = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast needs the root of fragment_fl to be a FrameLayout; inflating with a null parent
        // drops that root's XML layout params.
        view = (FrameLayout) inflater.inflate(R.layout.fragment_fl, null);
        // Source of the clientId, token, md5key and userInfo passed to the web app in
        // onCoreInitEnd.
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        return view;
    }

    private FrameLayout view = null;
    private GlobalApplication mContext;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mEntryProxy == null) {
            // The inflated view becomes rootView, where the web app's main view is later added and
            // removed.
            WebappModeListener listener = new WebappModeListener(getActivity(), view);
            mEntryProxy = EntryProxy.init(getActivity(), listener);
            mEntryProxy.onCreate(getActivity(), savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
            // The loading dialog is also shown in onCreateSplash and is dismissed only in
            // onCloseSplash.
            showDefaultLoadingDialog("加载中...");
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // mEntryProxy is set in onActivityCreated, which the fragment lifecycle runs before
        // onResume and onPause.
        mEntryProxy.onPause(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        mEntryProxy.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEntryProxy.onStop(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            int orientation = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(getActivity(),orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called; results go only to the runtime.
        mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    /**
     * An inner class, so it can use the fragment's dialog methods, getArguments and mContext.
     */
    class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
        View splashView = null;
        IApp app = null;
        Activity activity = null;
        ViewGroup rootView;

        public WebappModeListener(Activity activity, ViewGroup rootView) {
            this.activity = activity;
            this.rootView = rootView;
        }

        @Override
        public void onCoreReady(ICore iCore) {
            // Runs before onCoreInitEnd, so the SDK is initialised and its features are requested
            // before the web app starts.
            SDK.initSDK(iCore);
            SDK.requestAllFeature();
        }

        @Override
        public boolean onCoreStop() {
            return false;
        }

        @Override
        public void onCoreInitEnd(ICore iCore) {
            try {
                // Builds the start argument, e.g.
                // {"loadModule":"smartpark","clientId":...,"token":...,"md5key":...,"userInfo":...,"data":""}
                // when no extra data was given.
                JSONObject arg=new JSONObject();
                arg.put("loadModule", "smartpark");
                arg.put("clientId", mContext.getClientId());
                arg.put("token", mContext.getToken());
                arg.put("md5key", mContext.getMd5Key());
                arg.put("userInfo", mContext.getUserInfo());
                // Falls back to "" both when the fragment has no arguments and when the key is
                // absent.
                arg.put("data", getArguments() == null ? "" : getArguments().getString("jstExtraData", ""));

                // Passing this listener as the last argument routes the splash callbacks to
                // onCreateSplash and onCloseSplash below.
                app = SDK.startWebApp(activity, "/apps/jstapp/", arg.toString(),  new IWebviewStateListener() {
                        @Override
                        public Object onCallBack(int pType, Object pArgs) {
                            switch (pType) {
                                // Type -1 hands over the created webview; its main view stays
                                // hidden until onCloseSplash makes it visible.
                                case -1:
                                    IWebview pWebview = (IWebview) pArgs;
                                    View obtainMainView = pWebview.obtainApp().obtainWebAppRootView().obtainMainView();
                                    obtainMainView.setVisibility(View.INVISIBLE);
                                    //判断，防止已经加入Activity层级中
                                    if (obtainMainView.getParent() != null) {
                                        ((ViewGroup) obtainMainView.getParent()).removeView(obtainMainView);
                                    }
                                    // Index 0 keeps the web app beneath any other children of
                                    // rootView.
                                    rootView.addView(obtainMainView, 0);
                                    break;
                            }
                            return null;
                        }
                    }, this);
                app.setIAppStatusListener(new IApp.IAppStatusListener() {
                    @Override
                    public void onStart() {
                        Log.i("JSTAPP", "start");
                    }

                    @Override
                    public boolean onStop() {
                        // When the web app stops, its main view is taken out of the fragment's
                        // layout.
                        View obtainMainView = app.obtainWebAppRootView().obtainMainView();
                        rootView.removeView(obtainMainView);
                        return false;
                    }

                    @Override
                    public void onPause(IApp next, IApp current) {
                        Log.i("JSTAPP", "onPause");
                    }

                    @Override
                    public String onStoped(boolean isWebAppStopedNow, String status) {
                        Log.i("JSTAPP", "onStoped");
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object onCreateSplash(Context context) {
            Log.d("TGA", "onCreateSplash()----");
            // Skips the dialog when the activity is finishing, since it could not be shown.
            if (!activity.isFinishing())
                showDefaultLoadingDialog("加载中...");
            return null;
        }

        @Override
        public void onCloseSplash() {
            Log.d("TGA", "onCloseSplash()----dismiss()");
            dismissLoadingDialog();
            // app was assigned in onCoreInitEnd; this shows the view hidden in the -1 callback.
            if (app.obtainWebAppRootView().obtainMainView() != null)
                app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
        }
    }
}
