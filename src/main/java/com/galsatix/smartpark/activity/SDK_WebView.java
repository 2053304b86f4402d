/*
 * A portrait activity that shows one URL in a DCloud webview (WEBVIEW mode) under a transparent
 * status bar. onCreate reads the URL and the back-button flag from the extras, sets up EntryProxy
 * with a WebappModeListener and creates the webview. A relative URL is resolved against the
 * bundled www directory. The webview is attached hidden and shown when its callback reports type
 * 1. The activity is exposed to page JavaScript as "webview" so a page can close it. The back key
 * walks the page history before closing the screen, and a WebAppCloseEvent on EventBus also closes
 * it.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.event.WebAppCloseEvent;
import com.galsatix.smartpark.listener.WebappModeListener;

import de.greenrobot.event.EventBus;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.UUID;

public class SDK_WebView extends Activity {
    boolean doHardAcc = true;
    EntryProxy mEntryProxy = null;
    /**
     * Only this activity's reference; it is dropped on destroy or on a close event.
     */
    private WebappModeListener mWebappModeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("WEBVIEW_URL_INTENT");
        // The key name is used as it stands; a missing extra gives false and no back image.
        boolean canBack = bundle.getBoolean("WEBVIEW_CAN_BANCK_INTENT");
        // A random id per activity gives each instance its own webview id.
        String webviewId = UUID.randomUUID().toString();
        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final FrameLayout rootView = new FrameLayout(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(rootView);
        // 伸入导航栏，内容显示在状态栏之下
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // The content frame's first child is rootView, set just above; fitting it to system
        // windows pads it below the transparent status bar.
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
        View parentView = contentFrameLayout.getChildAt(0);
        ViewCompat.setFitsSystemWindows(parentView, true);
        rootView.setBackgroundColor(Color.WHITE);
        // Fires on layout passes after onCreate has assigned the webview field, and passes
        // rootView to it on each pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                webview.onRootViewGlobalLayout(rootView);
            }
        });
        // 相对路径指向内置 www 目录
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") && !url.startsWith("ftp://")) {
            url = "file:///android_asset/apps/jstapp/www/" + url;
        }
        mWebappModeListener = new WebappModeListener(this, rootView, "", url);
        mEntryProxy = EntryProxy.init(this, mWebappModeListener);
        mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
        // Type -1 attaches the new webview to rootView while hidden; type 1 shows it through the
        // webview field, which is assigned once createWebview returns.
        webview = SDK.createWebview(this, url, webviewId, new IWebviewStateListener() {


            @Override
            public Object onCallBack(int pType, Object pArgs) {
                switch (pType) {
                    case -1:
                        IWebview createdWebview = (IWebview) pArgs;
                        createdWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                        //将Webview附加到Activity中显示
                        SDK.attach(rootView, createdWebview);
                        break;
                    case 1:
                        webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                        break;
                }
                return null;
            }
        });
        final WebView webviewInstance = webview.obtainWebview();

        // 添加Webview中与JS交互接口
        // 在webapp的JS中这样调用即可：webview.closeFromJs();
        webviewInstance.addJavascriptInterface(this, "webview");
        webviewInstance.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Only back key-down is handled: it goes back when history exists and consumes the
                // key, otherwise it finishes and returns false, so the key continues.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

                    if(webviewInstance.canGoBack()){

                        webviewInstance.goBack();//返回上个页面
                        return true;
                    }else{
                        finish();//退出webview
                    }
                }
                return false;
            }
        });

        // The back image sits top-left with 30px left and top padding; clicking it closes the
        // screen directly, without walking the page history.
        if (canBack) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(30, 30, 0, 0);
            imageView.setImageResource(R.drawable.ic_webview_back);
            rootView.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDK_WebView.this.finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike LanuchActivity, pause and resume are not forwarded to mEntryProxy.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Exact flag equality: an intent carrying these three flags plus any other is still
        // forwarded.
        if (intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEntryProxy != null) {
            mEntryProxy.onStop(this);
        }
        // Clearing the field only drops this activity's reference to the listener.
        if (mWebappModeListener != null) {
            mWebappModeListener = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The runtime sees the key first; the default Activity handling runs only if it did not
        // consume it.
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode, event});
        if (ret) {
            return ret;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        if (ret) {
            return ret;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        if (ret) {
            return ret;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            int orientation = this.getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, intent});
    }

    /**
     * Assigned in onCreate from SDK.createWebview; read by the layout listener and by the type 1
     * callback.
     */
    IWebview webview = null;

    // 可以在webapp编写的JS中直接调用此方法，方法声明前需要添加JavascriptInterface
    // JS中调用方法如：webview.closeFromJs();
    @JavascriptInterface
    public void closeFromJs() {
        // WebView calls @JavascriptInterface methods on a background thread, not the UI thread.
        this.finish();
    }

    public void onEventMainThread(WebAppCloseEvent webAppCloseEvent) {
        // Only an event with the close flag set closes this screen; it also stops the runtime and
        // drops the listener.
        if (webAppCloseEvent.getCloseWebApp()) {
            this.finish();
            if (mEntryProxy != null) {
                mEntryProxy.onStop(this);
            }
            if (mWebappModeListener != null) {
                mWebappModeListener = null;
            }
        }
    }
}
