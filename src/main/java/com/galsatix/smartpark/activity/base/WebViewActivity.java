/*
 * Hosts an H5 page inside a FrameLayout, either as a DCloud webview created through the SDK or as
 * a plain Android WebView, depending on an intent extra. initView inflates the layout and
 * registers for EventBus. initData then reads the extras, resolves relative paths against the
 * built-in app's asset directory and calls one of the two loaders. Both loaders expose this
 * activity to page scripts as "webview" so that getParam returns the JSON passed in, and both send
 * page titles through updateTitle. Lifecycle and activity-result calls reach the EntryProxy only
 * in internal mode, and onDestroy tears down whichever mode was used.
 */
package com.galsatix.smartpark.activity.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.LocationInfo;
import com.galsatix.smartpark.event.WebAppCloseEvent;
import com.galsatix.smartpark.event.WechatShareEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.listener.WebappModeListener;
import com.galsatix.smartpark.util.JsonUtils;
import com.galsatix.smartpark.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONArray;

/**
 * H5 页面容器。
 * extras: WEBVIEW_URL_INTENT 页面地址（内置 H5 应用的相对路径，或完整的 http(s)/file 地址），
 * WEBVIEW_PARAM_INTENT 传给页面的 JSON（页面通过 webview.getParam() 读取），
 * IS_INTERNAL_H5_WEBVIEW 内部页面（DCloud webview，可调用 JsHelper）或外部页面（普通 WebView），
 * WEBVIEW_HAS_NATIVE_TITLEBAR 是否显示原生标题栏，WEBVIEW_CAN_BANCK_INTENT 无标题栏时是否显示悬浮返回按钮，
 * WEBVIEW_UPDATE_TITLE_NAME 标题是否取自页面。
 */
public class WebViewActivity extends BaseJSGoodActivity {
    // 内置 H5 应用的 www 目录
    private static final String H5_APP_BASE_URL = "file:///android_asset/apps/jstapp/www/";
    /**
     * App id passed to SDK.createWebview for internal pages.
     */
    private static final String H5_APP_ID = "jstapp";

    /**
     * JSON handed to the page through getParam; after initData it is never null and defaults to
     * "{}".
     */
    private String mParam;
    private boolean isUpdateTitle;
    private boolean hasTitleBar;
    private FrameLayout mFlWebview;
    /**
     * The view actually shown in either mode; doBack uses its history, and the EventBus handlers
     * compare against it so they act only for the page that made the request.
     */
    private WebView mWebView;
    /**
     * Set only in internal mode, so a null value also marks external mode in the lifecycle
     * callbacks and in onDestroy.
     */
    private EntryProxy mEntryProxy;
    private WebappModeListener mWebappModeListener;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_webview);
        mFlWebview = (FrameLayout) findViewById(R.id.fl_webview);
        // From here until onDestroy unregisters, the three onEventMainThread methods receive
        // posted events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // No null check follows, so a missing URL extra throws at the startsWith calls below.
        String url = intent.getStringExtra("WEBVIEW_URL_INTENT");
        mParam = intent.getStringExtra("WEBVIEW_PARAM_INTENT");
        if (mParam == null) {
            mParam = "{}";
        }
        // Defaults: internal page, native title bar shown, no floating back button, title not
        // taken from the page.
        boolean isInternal = intent.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", true);
        hasTitleBar = intent.getBooleanExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        boolean canBack = intent.getBooleanExtra("WEBVIEW_CAN_BANCK_INTENT", false);
        isUpdateTitle = intent.getBooleanExtra("WEBVIEW_UPDATE_TITLE_NAME", false);

        if (hasTitleBar) {
            // The title starts blank; updateTitle may fill it later when isUpdateTitle is set.
            setCustomTitle("");
        } else if (canBack) {
            // 没有标题栏时用悬浮的返回按钮关闭页面
            View back = findViewById(R.id.iv_webview_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // 相对路径指向内置 H5 应用的 www 目录
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            // Example: "/pages/a.html" and "pages/a.html" both become the asset base plus
            // "pages/a.html"; only one leading slash is stripped.
            url = H5_APP_BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
        }
        if (isInternal) {
            loadInternalPage(savedInstanceState, url);
        } else {
            loadExternalPage(url);
        }
    }

    /**
     * 内部页面：DCloud webview，页面可通过 JsHelper 调用原生功能
     */
    private void loadInternalPage(Bundle savedInstanceState, String url) {
        // EntryProxy is initialised and its onCreate called in WEBVIEW integrated mode before
        // SDK.createWebview runs.
        mWebappModeListener = new WebappModeListener(this, mFlWebview, url, mParam);
        mEntryProxy = EntryProxy.init(this, mWebappModeListener);
        mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
        IWebview webview = SDK.createWebview(this, url, H5_APP_ID, new IWebviewStateListener() {
            @Override
            public Object onCallBack(int pType, Object pArgs) {
                // Callback type -1 delivers the created webview, which gets the JS interface and
                // is attached into the container. Type 1 is treated as page loaded and supplies
                // the title. Other types are ignored and return null.
                switch (pType) {
                    case -1:
                        IWebview createdWebview = (IWebview) pArgs;
                        prepareWebView(createdWebview.obtainWebview());
                        SDK.attach(mFlWebview, createdWebview);
                        break;
                    case 1:
                        // 页面加载完成
                        updateTitle(((IWebview) pArgs).obtainWebview().getTitle());
                        break;
                }
                return null;
            }
        });
        // Kept for back navigation and for matching EventBus callbacks to this page.
        mWebView = webview.obtainWebview();
    }

    /**
     * 外部页面：普通 WebView
     */
    private void loadExternalPage(String url) {
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                updateTitle(title);
            }
        });
        // Runs before loadUrl so the "webview" object already exists when the first page's scripts
        // run.
        prepareWebView(mWebView);
        mFlWebview.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(url);
    }

    // 页面中通过 webview.getParam() 取得传入的 JSON
    private void prepareWebView(WebView webView) {
        // Exposes only the @JavascriptInterface methods of this activity, here getParam, under the
        // name "webview".
        webView.addJavascriptInterface(this, "webview");
    }

    /**
     * Called on the page's script thread, not the UI thread; it only reads mParam, which is set
     * before any page loads.
     */
    @JavascriptInterface
    public String getParam() {
        return mParam;
    }

    private void updateTitle(String title) {
        // The title changes only when a native title bar is shown, the caller asked for page
        // titles and the page reported a non-null one.
        if (hasTitleBar && isUpdateTitle && title != null) {
            setCustomTitle(title);
        }
    }

    /**
     * 返回：先退回页面历史，没有历史时关闭
     */
    @Override
    protected void doBack() {
        // In internal mode mWebView is the DCloud webview's underlying WebView, so both modes
        // share this history check.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same history-first logic as doBack.
        doBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEntryProxy != null) {
            mEntryProxy.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEntryProxy != null) {
            mEntryProxy.onPause(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mEntryProxy != null) {
            // Passes results of activities started for the page into the DCloud runtime as an
            // onActivityResult system event.
            mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,
                    new Object[]{requestCode, resultCode, data});
        }
    }

    /**
     * H5 通知关闭页面（JsHelper type 16）
     */
    public void onEventMainThread(WebAppCloseEvent webAppCloseEvent) {
        // Only a close event carrying true finishes the page; false is ignored.
        if (webAppCloseEvent.getCloseWebApp()) {
            finish();
        }
    }

    /**
     * 搜索选点的结果（JsHelper type 14 打开的 SearchParkingActivity 发出）交给发起搜索的页面
     */
    public void onEventMainThread(LocationInfo locationInfo) {
        IWebview webview = JsHelper.getpWebview();
        // JsHelper keeps a single requesting webview and callback id, so matching it against
        // mWebView lets only the activity that hosts that page answer when several of these
        // activities are alive.
        if (webview != null && webview.obtainWebview() == mWebView) {
            JSONArray array = new JSONArray();
            array.put(JsonUtils.toJson(locationInfo));
            JSUtil.execCallback(webview, JsHelper.getmCallBackID(), array, JSUtil.OK, false);
        }
    }

    /**
     * 页面发起的分享（JsHelper type 19）：弹出分享框，分享成功后回调页面
     */
    public void onEventMainThread(WechatShareEvent wechatShareEvent) {
        final IWebview webview = JsHelper.getWxShareWebView();
        // Same ownership check as the location callback, using the share webview recorded by
        // JsHelper.
        if (webview == null || webview.obtainWebview() != mWebView) {
            return;
        }
        SharePopupWindow sharePopupWindow = new SharePopupWindow(this, mContext, wechatShareEvent.getWechatShareData(), true);
        // Semi-transparent black backdrop; with clipping disabled the popup may extend beyond the
        // screen bounds.
        sharePopupWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
        sharePopupWindow.setClippingEnabled(false);
        sharePopupWindow.setOnPopupWindowShareListener(new SharePopupWindow.OnPopupWindowShareListener() {
            @Override
            public void onPopupWindowShare() {
                JSONArray array = new JSONArray();
                // The page receives [true] only from this share listener.
                array.put(true);
                JSUtil.execCallback(webview, JsHelper.getWxSharecallBackID(), array, JSUtil.OK, false);
            }
        });
        sharePopupWindow.show(mFlWebview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Internal mode hands teardown to the DCloud runtime through onStop; external mode removes
        // its own WebView from the container and then destroys it.
        if (mEntryProxy != null) {
            mEntryProxy.onStop(this);
            mEntryProxy = null;
        } else if (mWebView != null) {
            mFlWebview.removeView(mWebView);
            mWebView.destroy();
        }
        mWebappModeListener = null;
    }
}
